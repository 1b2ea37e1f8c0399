/*
 * Hosts a FUVideoView, loads a video post into it and may start playback on the first load.
 * getInstance stores the video's JSON under "video". onCreateView inflates the layout and finds
 * the player in initView, then parseArguments rebuilds a CommunityVideoDto and calls
 * updateVideoInfo, which needs the player already found. updateVideoInfo can also be called later
 * with another video. It registers play data for user uploads, configures the player and hands it
 * to the host activity. Only its first call tries to auto-play, tracked by bIsFirstUpdate.
 */
package com.youku.pgc.qssk.fragment;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.framework.base.activity.BaseFragment;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityVideoDto;
import com.youku.pgc.cloudapi.video.VideoDefine;
import com.youku.pgc.qssk.media.BaseVideoActivity;
import com.youku.pgc.qssk.media.FUVideoView;
import com.youku.pgc.qssk.media.playurl.ItemSeg;
import com.youku.pgc.qssk.media.playurl.PlayData;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserDefine;

public class ContentVideoPlayer extends BaseFragment {
    private View mRootView;
    private FUVideoView mVideoVwPlayer;
    private CommunityVideoDto mCmmVideoDto;

    private String mVideoId;
    /**
     * Cleared after the first updateVideoInfo, so later video changes never auto-play.
     */
    private boolean bIsFirstUpdate = true;
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.content_video_player, container, false);

        initView();
        initListener();
        parseArguments();

        return mRootView;
    }

    private void initView() {
        mVideoVwPlayer = (FUVideoView) mRootView.findViewById(R.id.videoVwPlayer);
    }

    private void initListener() {
    }
    
    public FUVideoView getVideoView() {
    	return mVideoVwPlayer;
    }

    public static ContentVideoPlayer getInstance(CommunityVideoDto videoDto) {
        ContentVideoPlayer fragment = new ContentVideoPlayer();
        if(videoDto!=null) {
            Bundle bundle = new Bundle();
            bundle.putString("video", videoDto.toJsonObject().toString());
            fragment.setArguments(bundle);
        }

        return fragment;
    }
    
    private void parseArguments() {
        Bundle args = getArguments();
        if(args!=null && args.containsKey("video")) {
            updateVideoInfo(CommunityVideoDto.getInstance(JSONUtils.stringToJSONObject(args.getString("video"), null)));
        }
    }
    
    public void updateVideoInfo(CommunityVideoDto videoDto) {
        if(videoDto != null) {
            mCmmVideoDto = videoDto;
            // For USER_UPLOAD, a PlayData is built from the post itself: video_url serves as both
            // the vid and the URL of a single segment spanning the whole duration, at SD quality.
            // It is registered with PlayerUtils, and mVideoId gets that same video_url. Other
            // sources skip the registration and only take video_url as the id.
            switch (mCmmVideoDto.videoSrc) {
            case USER_UPLOAD:
                PlayData data = new PlayData();
                data.setVid(mCmmVideoDto.video_url);
                data.setQuality(VideoDefine.EQuality.SD);
                data.setDurationMills(mCmmVideoDto.duration);
                data.addSeg(new ItemSeg("0", "0", mCmmVideoDto.duration, mCmmVideoDto.video_url));
                PlayerUtils.addPlayData(data);
                mVideoId = mCmmVideoDto.video_url;
                break;
            default:
                mVideoId = mCmmVideoDto.video_url;
                break;
            }
            
            // After the name is set, the host activity is cast to BaseVideoActivity and given this
            // player, so the fragment must be attached to such an activity.
            mVideoVwPlayer.setVideoName(mCmmVideoDto.title);
            
            ((BaseVideoActivity)getActivity()).setVideoView(mVideoVwPlayer);
            // The completion listener is empty, so reaching the end of a video triggers nothing in
            // this fragment.
            mVideoVwPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    }
            });
            mVideoVwPlayer.setVideoUserId(mCmmVideoDto.uId);
            mVideoVwPlayer.initButtonListener(3);
            mVideoVwPlayer.setPublicType(0);
            mVideoVwPlayer.setImageShot(mCmmVideoDto.thumb);
            mVideoVwPlayer.setVideoSrc(mCmmVideoDto.videoSrc);
            mVideoVwPlayer.setVideoId(mVideoId);
            mVideoVwPlayer.setDurationText(mCmmVideoDto.duration);
            
            // The prepared listener is set before toPlayerVideo, so it is in place when the
            // triggered playback prepares.
            if (bIsFirstUpdate) {
                // 是否自动播放
                mVideoVwPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The listener removes itself on the first prepare, so it acts once.
                        mVideoVwPlayer.setOnPreparedListener(null);
                    }
                });
                toPlayerVideo();
                bIsFirstUpdate = false;
            }
        }
    }
    
    /**
     * Auto-play needs the user's auto-play setting on and either Wi-Fi or a no-Wi-Fi flag
     * different from DISABLE's ordinal. For example, with auto-play on, on mobile data and the
     * flag equal to DISABLE.ordinal(), nothing starts.
     */
    private void toPlayerVideo() {
        // 是否自动播放
        if (User.getAutoPlayVideoEnable() && 
            (NetWorkUtils.isWifi() || User.getNoWifiPlayFlag() != UserDefine.ENoWifiPlayFlag.DISABLE.ordinal())
        ) {
            // The view is enabled first so that the simulated play click is acted on.
            mVideoVwPlayer.setEnabled(true);
            mVideoVwPlayer.performClickforPlay();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
    }
}
