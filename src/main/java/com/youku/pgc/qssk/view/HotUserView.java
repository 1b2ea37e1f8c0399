/*
 * Card for a featured user. It binds a JSONObject, or a CmsResps.FeItem's data, into a
 * CommunityItemDto and into a UserInfo parsed from the mu_data object, shows the avatar and a
 * name, and on click opens the item's detail page when hosted in an Activity. When present, the
 * card's cover image and title override the user's avatar and nick. An empty title is filled from
 * the nick and an empty desc from the signature, so the DTO passed on click carries those values.
 */
package com.youku.pgc.qssk.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityItemDto;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;

import org.json.JSONObject;

public class HotUserView extends BaseView {
    public HotUserView(Context context) {

        super(context);
    }

    public HotUserView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public HotUserView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflater(Context context) {

        LayoutInflater.from(context).inflate(R.layout.discover_hot_user_item, this);
    }

    private ViewUserAvatar mImgVwUserAvatar;

    private ImageView mImgUserVerified;

    //用户名
    private TextView mUserName;

    private CommunityItemDto mItemDto;//社区卡片

    private CommunityDefine.UserInfo mUserInfo;

    @Override
    public void initView() {

        super.initView();
        mImgVwUserAvatar = (ViewUserAvatar) findViewById(R.id.imgVwUserAvatar);

        mImgUserVerified = (ImageView) findViewById(R.id.imgUserVerified);

        mUserName = (TextView) findViewById(R.id.userName);

        // A click before any data is bound does nothing because mItemDto is still null, and the
        // context must be an Activity for the jump.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mItemDto != null && mmContext instanceof Activity) {
                    ContentTextUtils.jumpDetail((Activity) mmContext, mItemDto.toJsonObject());
                }
            }
        });

    }

    @Override
    public void updateData(Object object) {

        super.updateData(object);
        if (object instanceof JSONObject) {
            updateUIByData((JSONObject) object);
        } else if (object instanceof CmsResps.FeItem) {
            CmsResps.FeItem item = (CmsResps.FeItem) object;
            updateUIByData(item.data);
        }

    }

    private void updateUIByData(JSONObject jsonObject) {

        mItemDto = CommunityItemDto.getInstance(jsonObject);
        String image = ElementHelper.getFirstCover(jsonObject);
        // A missing mu_data yields an empty object, so parseJSON always gets a JSONObject.
        JSONObject muJsonObject = JSONUtils.getJSONObject(jsonObject, "mu_data", new JSONObject());
        mUserInfo = new CommunityDefine.UserInfo().parseJSON(muJsonObject);
        // Example: a cover "a.jpg" with title "Top" shows avatar a.jpg and nick "Top", whatever
        // mu_data holds.
        if (!TextUtils.isEmpty(image)) {
            mUserInfo.avatar = image;
        }
        if (!TextUtils.isEmpty(mItemDto.title)) {
            mUserInfo.nick = mItemDto.title;
        }
        mImgVwUserAvatar.updateData(mUserInfo);

        // After this step title and nick are equal in both branches: a non-empty title was copied
        // into nick above, and an empty one takes nick here.
        if (TextUtils.isEmpty(mItemDto.title)) {
            mItemDto.title = mUserInfo.nick;
        }

        if (TextUtils.isEmpty(mItemDto.desc)) {
            mItemDto.desc = mUserInfo.signature;
        }
        mUserName.setText(mItemDto.title);
    }
}
