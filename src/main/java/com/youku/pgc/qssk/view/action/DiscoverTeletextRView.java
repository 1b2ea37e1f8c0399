/*
 * Binds a card with a title, a cover picture, the author's nickname, comment and view counts, and
 * a play overlay and icon that depend on whether the item is a video. updateData unwraps a
 * JSONObject or a CmsResps.FeItem into updateUIByData. updateUIByData stores the JSON so that the
 * whole-card click listener installed in initView can open its detail page.
 */
package com.youku.pgc.qssk.view.action;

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
import com.youku.pgc.utils.ElementHelper;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONObject;

public class DiscoverTeletextRView extends BaseView {

    private TextView mTxtMsgTitle;
    private TextView mTxtMsgUser;
    private TextView mTxtMsgCmt;
    private TextView mTxtMsgRead;
    private ImageView mImgMsgPlay;
    private ImageView mImgVwRead;
    private ImageView mImgMsgPic;
    private YKLayoutInflater mInflater;
    private View mRootView;
    private Context context;
    private JSONObject mTeletextRData;

    public DiscoverTeletextRView(Context context) {
        super(context);
    }

    @Override
    public void inflater(final Context context) {
        this.context = context;
        mInflater = YKLayoutInflater.from(context);
        mRootView = mInflater.inflate("discover_teletext_ritem", this);
        initData();
    }

    private void initData() {
        
    }

    @Override
    public void initView() {
        mImgMsgPic = (ImageView) findViewById("imgMsgPic");
        mImgMsgPlay = (ImageView) findViewById("imgMsgPicPlay");
        mTxtMsgTitle = (TextView) findViewById("txtMsgTitle");
        mTxtMsgUser = (TextView) findViewById("txtMsgUser");
        mTxtMsgCmt = (TextView) findViewById("txtMsgCmt");
        mTxtMsgRead = (TextView) findViewById("tvFindTabPlay");
        mImgVwRead = (ImageView) findViewById("imgVwRead");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored until data has been bound, and the base class's mmContext is
                // both checked as and cast to BaseActivity before the jump.
                if (null != mTeletextRData && mmContext instanceof BaseActivity) {
                    ContentTextUtils.jumpDetail((BaseActivity) mmContext, mTeletextRData);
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

    /**
     * Unlike the plain text card, no description is shown. The cover image loaded at the end comes
     * from the payload's first cover, with no fallback.
     */
    private void updateUIByData(JSONObject jsonObject) {
        mTeletextRData = jsonObject;

        mTxtMsgTitle.setText(JSONUtils.getString(jsonObject, "title", ""));
        // Author and counters are read from the nested "mu_data" object, with null passed on when
        // that key is missing.
        BaseMuDto baseMuDto = CommunityVideoDto.getInstance(JSONUtils.getJSONObject(jsonObject,
                                                                                    "mu_data",
                                                                                    null));
        mTxtMsgUser.setText(baseMuDto.user.getShowNick());
        mTxtMsgCmt.setText(String.valueOf(baseMuDto.stat.comment));
        mTxtMsgRead.setText(String.valueOf(baseMuDto.stat.view));

        // The play overlay on the picture is shown only for video items and removed from the
        // layout otherwise.
        mImgMsgPlay.setVisibility(ContentTextUtils.isVideoItem(jsonObject) ? View.VISIBLE
                : View.GONE);

        // The video check is evaluated again here to pick the icon beside the view count.
        if (ContentTextUtils.isVideoItem(jsonObject)) {
            mImgVwRead.setImageResource(R.drawable.video_play);
        } else {
            mImgVwRead.setImageResource(R.drawable.msg_read);
        }

        // 加载图片
        ImageDisplayHelper.displayImage(ElementHelper.getFirstCover(jsonObject),
                                        mImgMsgPic,
                                        ImageDisplayHelper.EImageType.TYPE_DISCOVER_112_60);

    }

}
