/*
 * Binds a list card showing a cover image, a title, a description, a view count, a comment count
 * and, for video items, a duration. Each payload yields two models: a CommunityItemDto built from
 * the whole JSON and a CommunityVideoDto built from its "mu_data" child. Most text falls back from
 * the item's fields to the video's when the item's are empty. Both models are kept in fields so
 * the click handler set in inflater can mark the title as viewed and open the detail page.
 * updateData feeds updateUIByData from a JSONObject or a CmsResps.FeItem.
 */
package com.youku.pgc.qssk.view.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.layout.engine.YKLayoutHelper;
import com.youku.layout.engine.YKLayoutInflater;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityItemDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityVideoDto;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONObject;

public class DiscoverTeletextLView extends BaseView {
    private Context mContext;
    private static final String TAG = DiscoverTeletextLView.class.getSimpleName();
    CommunityVideoDto mVideoDto;
    CommunityItemDto mItemDto;
    private LinearLayout linearlayoutPlayVoice;
    private ImageView mImgVideoPic;
    private ImageView mImgVwRead;
    private TextView mTvFindTabContName;
    private TextView mTvFindTabCont;
    private TextView mTvFindTabPlay;
    private TextView mTvFindTabDura;
    private TextView mTvFindTabCmt;
    private View mlayoutTabDura;

    public DiscoverTeletextLView(Context context) {
        super(context);
    }

    @Override
    public void inflater(final Context context) {
        mContext = context;
        YKLayoutInflater mInflater = YKLayoutInflater.from(context);
        // Inflated without a parent and then attached with addView, so the layout becomes a child
        // of this view.
        View view = mInflater.inflate("discover_list_item", null, false);

        linearlayoutPlayVoice = (LinearLayout) YKLayoutHelper.findViewById(view,
                                                                           "linearlayoutPlayVoice");
        linearlayoutPlayVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title view is looked up under the clicked container v rather than taken from
                // the field.
                TextView tvFindTabContName = (TextView) YKLayoutHelper.findViewById(v,
                                                                                    "tvFindTabContName");
                // Before the first updateData both models are null, so a tap neither recolors the
                // title nor jumps.
                if (null != mVideoDto) {
                    ContentTextUtils.setViewedTitleVwColor(mVideoDto.id, true, tvFindTabContName);
                }

                if (mContext instanceof Activity && null != mVideoDto) {
                    // The jump passes the item model converted back to JSON, not the original
                    // payload.
                    ContentTextUtils.jumpDetail((Activity) mContext, mItemDto.toJsonObject());
                }
            }
        });

        addView(view);
    }

    @Override
    protected void initView() {
        super.initView();
        mImgVideoPic = (ImageView) findViewById("imgVideoPic");
        mImgVwRead = (ImageView) findViewById("imgVwRead");
        mTvFindTabContName = (TextView) findViewById("tvFindTabContName");
        mTvFindTabCont = (TextView) findViewById("tvFindTabCont");
        mTvFindTabPlay = (TextView) findViewById("tvFindTabPlay");
        mTvFindTabDura = (TextView) findViewById("tvFindTabDura");
        mTvFindTabCmt = (TextView) findViewById("tvFindTabCmt");
        mlayoutTabDura = findViewById("layoutTabDura");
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
        mItemDto = CommunityItemDto.getInstance(jsonObject);
        mVideoDto = CommunityVideoDto.getInstance(JSONUtils.getJSONObject(jsonObject,
                                                                          "mu_data",
                                                                          null));

        // The payload's first cover is preferred; when it is null, the video's thumb is used
        // instead.
        String voiceUri = ElementHelper.getFirstCover(jsonObject);
        if (voiceUri == null) {//default
            voiceUri = mVideoDto.thumb;
        }

        // The item type is compared with the ordinal of ITEM_VIDEO. A match shows the duration
        // block and the play icon, while any other type hides the duration and shows the read
        // icon. Both branches load the cover at the same image size.
        if (mItemDto.type == CommunityDefine.ECmsItemType.ITEM_VIDEO.ordinal()) {
            mlayoutTabDura.setVisibility(View.VISIBLE);
            ImageDisplayHelper.displayImage(voiceUri,
                                            mImgVideoPic,
                                            ImageDisplayHelper.EImageType.TYPE_DISCOVER_112_60);
            mImgVwRead.setImageResource(R.drawable.video_play);
        } else {
            ImageDisplayHelper.displayImage(voiceUri,
                                            mImgVideoPic,
                                            ImageDisplayHelper.EImageType.TYPE_DISCOVER_112_60);
            mlayoutTabDura.setVisibility(View.GONE);
            mImgVwRead.setImageResource(R.drawable.msg_read);
        }

        // An empty or null item title falls back to the video's title, and the description below
        // falls back from desc to brief the same way.
        mTvFindTabContName.setText(TextUtils.isEmpty(mItemDto.title) ? mVideoDto.title
                : mItemDto.title);

        // Applies the viewed-title colouring keyed by the item's muId, passing false where the
        // click handler passes true.
        ContentTextUtils.setViewedTitleVwColor(mItemDto.muId, false, mTvFindTabContName);

        mTvFindTabCont.setText(TextUtils.isEmpty(mItemDto.desc) ? mVideoDto.brief : mItemDto.desc);
        mTvFindTabPlay.setText(PlayerUtils.convertCount(mVideoDto.stat.view, getContext()));
        // The duration is divided by 1000 and rounded up before formatting, so 61500 becomes 61.5
        // and then 62.
        mTvFindTabDura.setText(PlayerUtils.formatTime((int) Math.ceil(mVideoDto.duration / 1000.0f)));
        mTvFindTabCmt.setText(String.valueOf(mVideoDto.stat.comment));
    };
}
