/*
 * Card for a featured video. It binds a JSONObject, or a CmsResps.FeItem's data, into a
 * CommunityItemDto plus a CommunityVideoDto parsed from mu_data, then fills the thumbnail,
 * duration, title, publisher and the play and comment counts. initView must have found the child
 * views before updateData runs. Any other object type leaves the card unchanged.
 */
package com.youku.pgc.qssk.view;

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
import com.youku.pgc.cloudapi.cloudcommunity.CommunityVideoDto;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.utils.ElementHelper;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONObject;

public class HotVideoView extends BaseView {
    public HotVideoView(Context context) {

        super(context);
    }

    public HotVideoView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public HotVideoView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflater(Context context) {

        LayoutInflater.from(context).inflate(R.layout.discover_hot_video_item, this);
    }

    private ImageView mVideoThumb;
    private TextView mVideoDuring;
    private TextView mVideoTitle;
    private TextView mVideoPublisher;
    private TextView mPlayCount;
    private TextView mVommentCount;
    private View mLayoutRead;
    private View mLayoutComment;

    @Override
    public void initView() {

        super.initView();
        mVideoThumb = (ImageView) findViewById(R.id.videoThumb);
        mVideoDuring = (TextView) findViewById(R.id.videoDuring);
        mVideoTitle = (TextView) findViewById(R.id.videoTitle);
        mVideoPublisher = (TextView) findViewById(R.id.videoPublisher);
        mPlayCount = (TextView) findViewById(R.id.playCount);
        mVommentCount = (TextView) findViewById(R.id.commentCount);
        mLayoutRead = findViewById(R.id.layoutRead);
        mLayoutComment = findViewById(R.id.layoutComment);

    }

    @Override
    public void updateData(Object object) {

        super.updateData(object);
        if (object instanceof JSONObject) {
            updateBaseUIByData((JSONObject) object);
        } else if (object instanceof CmsResps.FeItem) {
            CmsResps.FeItem item = (CmsResps.FeItem) object;
            updateBaseUIByData(item.data);
        }

    }

    /**
     * Holds the last bound item; its title may have been filled from the video's share title.
     */
    CommunityItemDto mItemDto;

    private void updateBaseUIByData(JSONObject jsonObject) {

        mItemDto = CommunityItemDto.getInstance(jsonObject);

        String image = ElementHelper.getFirstCover(jsonObject);

        // A missing mu_data yields an empty object, so CommunityVideoDto.getInstance always gets a
        // JSONObject.
        JSONObject muJsonObject = JSONUtils.getJSONObject(jsonObject, "mu_data", new JSONObject());
        CommunityVideoDto videoDto = CommunityVideoDto.getInstance(muJsonObject);
        // An empty card title falls back to the video's share title, and the DTO keeps that value.
        if (TextUtils.isEmpty(mItemDto.title)) {
            mItemDto.title = videoDto.getShareTitle(false);
        }
        mVideoTitle.setText(mItemDto.title);

        // With no cover in the card, the video's video_url is passed to the image loader instead.
        if (TextUtils.isEmpty(image)) {
            image = videoDto.video_url;
        }

        ImageDisplayHelper.displayImage(image, mVideoThumb, ImageDisplayHelper.EImageType.TYPE_HOT_VIDEO_COVER);

        // Divides duration by 1000 and rounds up before formatting, e.g. 61500 becomes 62 and
        // 61000 stays 61.
        mVideoDuring.setText(PlayerUtils.formatTime((int) Math.ceil(videoDto.duration / 1000.0f)));

        mVideoPublisher.setText(videoDto.user.nick);

        // A count of 0 or less hides the whole row instead of showing a zero; the same rule
        // applies to comments below.
        if (videoDto.stat.view > 0) {
            mLayoutRead.setVisibility(VISIBLE);
            mPlayCount.setText(PlayerUtils.convertCount(videoDto.stat.view, getContext()));
        } else {
            mLayoutRead.setVisibility(GONE);
        }

        if (videoDto.stat.comment > 0) {
            mLayoutComment.setVisibility(VISIBLE);
            // convertCount receives the context, so the formatted count text is built from this
            // view's resources.
            mVommentCount.setText(PlayerUtils.convertCount(videoDto.stat.comment, getContext()));
        } else {
            mLayoutComment.setVisibility(GONE);
        }
    }

}
