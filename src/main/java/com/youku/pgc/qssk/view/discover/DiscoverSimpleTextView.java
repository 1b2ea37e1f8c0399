/*
 * Shows a text-only discover entry: title, description, author nickname, comment count, view count
 * and an icon that marks video items. updateData takes a JSONObject or unwraps a CmsResps.FeItem.
 * updateUIByData keeps that object in mTeletextRData, then fills the texts from it and from its
 * "mu_data" object. A click on the row opens the detail for the stored object through
 * ContentTextUtils.jumpDetail.
 */
package com.youku.pgc.qssk.view.discover;

import android.app.Activity;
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

import org.json.JSONObject;

public class DiscoverSimpleTextView extends BaseView {

    /**
     * Saved in inflater and passed as the Activity when a detail page is opened.
     */
    private Context context;
    private View mRootView;
    private LayoutInflater mInflater;

    public DiscoverSimpleTextView(Context context) {
        super(context);
    }

    @Override
    public void inflater(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mRootView = mInflater.inflate(R.layout.discover_simple_text_item, this);
        initData();
    }

    private void initData() {
    }

    private TextView mTxtMsgTitle, mTxtMsgDesc, mTxtMsgUser, mTxtMsgCmt, mTxtMsgRead;
    private ImageView mImgVwRead;

    @Override
    public void initView() {
        mTxtMsgTitle = (TextView) findViewById(R.id.txtMsgTitle);
        mTxtMsgDesc = (TextView) findViewById(R.id.txtMsgDesc);
        mTxtMsgUser = (TextView) findViewById(R.id.txtMsgUser);
        mTxtMsgCmt = (TextView) findViewById(R.id.txtMsgCmt);
        mTxtMsgRead = (TextView) findViewById(R.id.tvFindTabPlay);
        mImgVwRead = (ImageView) findViewById(R.id.imgVwRead);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing opens until updateData has stored an item, and then only when the base
                // view's mmContext is a BaseActivity.
                if (null != mTeletextRData && mmContext instanceof BaseActivity) {
                    ContentTextUtils.jumpDetail((Activity) context, mTeletextRData);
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
        mTxtMsgDesc.setText(JSONUtils.getString(data, "desc", ""));
        // mu_data is passed with null as its fallback. The lines below read user and stat from the
        // result directly, so getInstance must yield an object with both set.
        BaseMuDto muData = CommunityVideoDto.getInstance(JSONUtils.getJSONObject(data, "mu_data", null));
        mTxtMsgUser.setText(muData.user.getShowNick());
        // Counts are shown unformatted through String.valueOf, so a comment count of 1234 appears
        // as "1234".
        mTxtMsgCmt.setText(String.valueOf(muData.stat.comment));
        mTxtMsgRead.setText(String.valueOf(muData.stat.view));

        // Video items get the video_play icon beside the view count, and every other item gets
        // msg_read.
        if (ContentTextUtils.isVideoItem(data)) {
            mImgVwRead.setImageResource(R.drawable.video_play);
        } else {
            mImgVwRead.setImageResource(R.drawable.msg_read);
        }
    }

}
