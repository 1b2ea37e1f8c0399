/*
 * Shows a text-only feed card with a title, a description, the author's nickname, and comment and
 * view counts, plus an icon that tells video items from articles. updateData accepts a JSONObject
 * or a CmsResps.FeItem and passes the JSON to updateUIByData. updateUIByData also stores the JSON
 * so that the whole-card click listener set in initView can open its detail page.
 */
package com.youku.pgc.qssk.view.action;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.JSONUtils;
import com.youku.layout.engine.YKLayoutInflater;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityVideoDto;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.utils.ContentTextUtils;

import org.json.JSONObject;

public class DiscoverSimpleTextView extends BaseView {

    private TextView mTxtMsgTitle, mTxtMsgDesc, mTxtMsgUser, mTxtMsgCmt;
    private TextView mTxtMsgRead;
    private ImageView mImgVwRead;
    private YKLayoutInflater mInflater;
    private View mRootView;
    private Context context;
    private JSONObject mTeletextRData;

    public DiscoverSimpleTextView(Context context) {
        super(context);
    }

    @Override
    public void inflater(final Context context) {
        this.context = context;
        mInflater = YKLayoutInflater.from(context);
        mRootView = mInflater.inflate("discover_simple_text_item", this);
        initData();
    }

    private void initData() {

    }

    @Override
    public void initView() {
        mTxtMsgTitle = (TextView) findViewById("txtMsgTitle");
        mTxtMsgDesc = (TextView) findViewById("txtMsgDesc");

        mTxtMsgUser = (TextView) findViewById("txtMsgUser");
        mTxtMsgCmt = (TextView) findViewById("txtMsgCmt");
        mTxtMsgRead = (TextView) findViewById("tvFindTabPlay");

        mImgVwRead = (ImageView) findViewById("imgVwRead");

        // A tap anywhere on the card does nothing until data has been bound and the base class's
        // mmContext is a BaseActivity; the jump itself uses the Context saved in inflater.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mTeletextRData && mmContext instanceof BaseActivity) {
                    ContentTextUtils.jumpDetail((Activity) context, mTeletextRData);
                }
            }
        });
    }

    @Override
    public void updateData(Object obj) {
        super.updateData(obj);
        if (obj instanceof JSONObject) {
            updateUIByData((JSONObject) obj);
        } else if (obj instanceof CmsResps.FeItem) {
            CmsResps.FeItem item = (CmsResps.FeItem) obj;
            updateUIByData(item.data);
        }
    }

    private void updateUIByData(JSONObject jsonObject) {
        // Kept for the click listener, so a tap opens whatever item was bound last.
        mTeletextRData = jsonObject;
        mTxtMsgTitle.setText(JSONUtils.getString(jsonObject, "title", ""));
        mTxtMsgDesc.setText(JSONUtils.getString(jsonObject, "desc", ""));

        // The author and counters come from the nested "mu_data" object, with null passed on when
        // that key is absent.
        BaseMuDto baseMuDto = CommunityVideoDto.getInstance(JSONUtils.getJSONObject(jsonObject,
                                                                                    "mu_data",
                                                                                    null));
        mTxtMsgUser.setText(baseMuDto.user.getShowNick());
        // Counts are shown as raw numbers through String.valueOf, with no grouping or
        // abbreviation.
        mTxtMsgCmt.setText(String.valueOf(baseMuDto.stat.comment));
        mTxtMsgRead.setText(String.valueOf(baseMuDto.stat.view));

        // The same icon view shows a play symbol for video items and a read symbol otherwise.
        if (ContentTextUtils.isVideoItem(jsonObject)) {
            mImgVwRead.setImageResource(R.drawable.video_play);
        } else {
            mImgVwRead.setImageResource(R.drawable.msg_read);
        }

    }

}
