/*
 * Shows a discover entry with a thumbnail: title, author nickname, comment and view counts, the
 * item's first cover, and play marks for video items. updateData takes a JSONObject or unwraps a
 * CmsResps.FeItem. updateUIByData stores it in mTeletextRData and reads the nickname and counts
 * from its "mu_data" object. Clicking the row opens the stored item's detail when the base view's
 * context is a BaseActivity.
 */
package com.youku.pgc.qssk.view.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityVideoDto;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONObject;

public class DiscoverTeletextRView extends BaseView {

    private Context context;
    private View mRootView;
    private LayoutInflater mInflater;

    public DiscoverTeletextRView(Context context) {
        super(context);
    }

    @Override
    public void inflater(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mRootView = mInflater.inflate(R.layout.discover_teletext_ritem, this);
        initData();
    }

    private void initData() {
    }

    /**
     * mImgMsgPlay is visible only for video items, and mImgVwRead is the icon next to the view
     * count.
     */
    private ImageView mImgMsgPic, mImgMsgPlay;
    private TextView mTxtMsgTitle, mTxtMsgUser, mTxtMsgCmt, mTxtMsgRead;
    private ImageView mImgVwRead;

    @Override
    public void initView() {
        mImgMsgPic = (ImageView) findViewById(R.id.imgMsgPic);
        mImgMsgPlay = (ImageView) findViewById(R.id.imgMsgPicPlay);
        mTxtMsgTitle = (TextView) findViewById(R.id.txtMsgTitle);
        mTxtMsgUser = (TextView) findViewById(R.id.txtMsgUser);
        mTxtMsgCmt = (TextView) findViewById(R.id.txtMsgCmt);
        mTxtMsgRead = (TextView) findViewById(R.id.tvFindTabPlay);
        mImgVwRead = (ImageView) findViewById(R.id.imgVwRead);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks before the first update do nothing because mTeletextRData is still null.
                if (null != mTeletextRData && mmContext instanceof BaseActivity) {
                    ContentTextUtils.jumpDetail((BaseActivity) mmContext, mTeletextRData);
                }
            }
        });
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

    private JSONObject mTeletextRData;

    private void updateUIByData(JSONObject data) {
        mTeletextRData = data;
        mTxtMsgTitle.setText(JSONUtils.getString(data, "title", ""));
        // mu_data falls back to null. user and stat are then read directly, so getInstance must
        // return an object with both set.
        BaseMuDto muData = CommunityVideoDto.getInstance(JSONUtils.getJSONObject(data, "mu_data", null));
        mTxtMsgUser.setText(muData.user.getShowNick());
        mTxtMsgCmt.setText(String.valueOf(muData.stat.comment));
        mTxtMsgRead.setText(String.valueOf(muData.stat.view));
        // isVideoItem drives two views. A video shows mImgMsgPlay and the video_play icon, and any
        // other item hides mImgMsgPlay and shows msg_read.
        mImgMsgPlay.setVisibility(ContentTextUtils.isVideoItem(data) ? View.VISIBLE : View.GONE);

        if (ContentTextUtils.isVideoItem(data)) {
            mImgVwRead.setImageResource(R.drawable.video_play);
        } else {
            mImgVwRead.setImageResource(R.drawable.msg_read);
        }

        // The thumbnail loads last, after every text is set, from the data's first cover using the
        // TYPE_DISCOVER_112_60 image type.
        ImageDisplayHelper.displayImage(ElementHelper.getFirstCover(data), mImgMsgPic,
                ImageDisplayHelper.EImageType.TYPE_DISCOVER_112_60);
    }

}
