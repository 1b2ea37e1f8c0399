/*
 * Renders a discover card for a conversation subject: title, cover, member count, total and
 * today's message counts, and a row of flag icons. updateUIByData builds a CommunityItemDto from
 * the data and parses its "mu_data" into a ConversationResps.Conversation. It then fills each
 * field from whichever of the two supplies it. A click opens the item's detail only after
 * User.checkAndLoginIn passes, the base view's context is an Activity and an item has been loaded.
 */
package com.youku.pgc.qssk.view.discover;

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
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.view.ItemIconArrayView;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverSubjectView extends BaseView {

    public DiscoverSubjectView(Context context) {
        super(context);
    }

    public DiscoverSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverSubjectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TextView mTxtVwTitle, mTxtVwTotalMsgCount, mTxtVwDayMsgCount, mTxtVwUserCount;
    private ImageView mImgVwCover;
    private ItemIconArrayView mIconArray;
    private View mLayoutTodayMessage;

    /**
     * Kept from the last update so the click handler can turn it back into JSON for the detail
     * page.
     */
    private CommunityItemDto mItemDto;

    @Override
    protected void initView() {
        super.initView();
        mTxtVwTitle = (TextView) findViewById(R.id.txtVwTitle);
        mImgVwCover = (ImageView) findViewById(R.id.imgVwCover);
        mTxtVwUserCount = (TextView) findViewById(R.id.txtVwUserCount);
        mTxtVwTotalMsgCount = (TextView) findViewById(R.id.txtVwTotalMsgCount);
        mTxtVwDayMsgCount = (TextView) findViewById(R.id.txtVwDayMsgCount);
        mIconArray = (ItemIconArrayView) findViewById(R.id.iconArray);
        mLayoutTodayMessage = findViewById(R.id.layoutTodayMessage);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run left to right and stop at the first false one. The Activity cast
                // and toJsonObject() are therefore reached only when the context is an Activity
                // and an item exists.
                if (User.checkAndLoginIn() && mmContext instanceof Activity && mItemDto != null) {
                    ContentTextUtils.jumpDetail((Activity) mmContext, mItemDto.toJsonObject());
                }
            }
        });
    }

    @Override
    public void inflater(Context context) {
        LayoutInflater.from(context).inflate(R.layout.discover_subject_item, this);
    }

    @Override
    public void updateData(Object data) {
        super.updateData(data);
        if (data instanceof JSONObject) {
            updateUIByData((JSONObject) data);
        } else if (data instanceof CmsResps.FeItem) {
            CmsResps.FeItem feItem = (CmsResps.FeItem) data;
            updateUIByData(feItem.data);
        }
    }

    public void updateUIByData(JSONObject data) {
        mItemDto = CommunityItemDto.getInstance(data);
        String cover = ElementHelper.getFirstCover(data);
        // An empty object replaces a missing mu_data, so parseJSON always receives a non-null
        // object.
        JSONObject muData = JSONUtils.getJSONObject(data, "mu_data", new JSONObject());
        ConversationResps.Conversation conv = new ConversationResps.Conversation().parseJSON(muData);
        // The item's own title wins, and the conversation's title is used only when the item's
        // title is empty.
        mTxtVwTitle.setText(TextUtils.isEmpty(mItemDto.title) ? conv.title : mItemDto.title);
        // The item's first cover is preferred. The subject's image_url is the fallback, and only
        // for a conversation that is a subject with a subject object.
        if (TextUtils.isEmpty(cover) && conv.isSubject() && conv.subject != null) {
            cover = conv.subject.image_url;
        }
        ImageDisplayHelper.displayImage(cover, mImgVwCover,
                ImageDisplayHelper.EImageType.TYPE_SUBJECT_HOME_BACKGROUND_150);
        JSONArray flags;
        // The counts are written only for subjects that have a subject object. The else branch
        // clears the count texts.
        if (conv.isSubject() && conv.subject != null) {
            mTxtVwUserCount.setText(PlayerUtils.convertCount(conv.member_count, getContext()));
            // The today block appears only when today_count is above 100: a count of 101 shows it
            // and a count of 100 hides it.
            mLayoutTodayMessage.setVisibility((conv.today_count > 100) ? View.VISIBLE : View.GONE);
            mTxtVwTotalMsgCount.setText(PlayerUtils.convertCount(conv.message_count, getContext()));
            mTxtVwDayMsgCount.setText(PlayerUtils.convertCount(conv.today_count, getContext()));
            flags = conv.subject.flags;
        } else {
            flags = new JSONArray();
            mTxtVwUserCount.setText("");
            mTxtVwTotalMsgCount.setText("");
            mLayoutTodayMessage.setVisibility(View.GONE);
        }
        // The icon row is always handed an array: the subject's flags, or an empty array for
        // anything that is not a subject.
        mIconArray.updateData(flags);
    }
}
