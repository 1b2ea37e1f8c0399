/*
 * Plays one chosen video full-width with its thumbnail, and closes on any tap. startMe checks its
 * arguments and packs the video URL, thumbnail URL and aspect rate into an Intent. onCreate binds
 * the views first, then parseIntent reads those extras to configure the player and size it from
 * the screen width.
 */
package com.youku.pgc.qssk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;
import com.youku.pgc.qssk.view.content.comment.CommentVideoView;
import com.youku.pgc.utils.ImageDisplayHelper;

/**
 *  选择视频之后，点击播放显示的activity
 *
 */
public class VideoShowActivity extends BaseActivity implements View.OnClickListener , CommentVideoView.OnVideoListener{

	/**
	 * Intent extra keys shared by startMe, which writes them, and parseIntent, which reads them.
	 */
	static final String EXTRA_VIDEO = "video";
	static final String EXTRA_THUMB = "thumb";
	static final String EXTRA_RATE = "rate";
	CommentVideoView videoView;
	ViewGroup vwGrpVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_show);
		initView();
		parseIntent();
	}

	void initView() {
		videoView = (CommentVideoView) findViewById(R.id.videoVw);
		vwGrpVideo = (ViewGroup) findViewById(R.id.vwGrpVideo);

		videoView.setOnClickListener(this);
		vwGrpVideo.setOnClickListener(this);
		videoView.setVideoListener(this);
	}

	void parseIntent() {
		Intent intent = getIntent();
		// The video and thumbnail extras are required, so the activity closes without them; the
		// rate extra is optional.
		if (null == intent || false == intent.hasExtra(EXTRA_VIDEO) || false == intent.hasExtra(EXTRA_THUMB)) {
			finish();
		} else {
			String video = intent.getStringExtra(EXTRA_VIDEO);
			String thumb = intent.getStringExtra(EXTRA_THUMB);
			// Rate is width divided by height; a missing extra falls back to 1, giving a square
			// player.
			double rate = intent.getDoubleExtra(EXTRA_RATE, 1d);

			videoView.setNoSound(false);
			videoView.setAutoContinuePlay(true);
			videoView.setThumbImageDisplyType(ImageDisplayHelper.EImageType.TYPE_VIDEO_BIG_4_3);
			videoView.setThumbUrl(thumb);
			videoView.setVideoPath(video);

			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int w = metric.widthPixels;
			int h = metric.heightPixels;
			ViewGroup.LayoutParams ps = videoView.getLayoutParams();
			// Height follows from the screen width and the rate: width 1080 with rate 4/3 gives
			// round(810.0) = 810.
			ps.height = (int) Math.round(w / rate);
			ps.width = w;
			videoView.setLayoutParams(ps);
		}
	}
	
	public static void startMe(Activity act , String videoUrl , String imgUrl , double rate){
		// Null activity, empty URLs or a negative rate start nothing.
		if(null == act || TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(imgUrl) || rate < 0){
			return ;
		}
		Intent intent = new Intent(act, VideoShowActivity.class);
		intent.putExtra(EXTRA_VIDEO, videoUrl);
		intent.putExtra(EXTRA_THUMB, imgUrl);
		// A rate of 0 is stored as 1, so the division in parseIntent never divides by zero.
		intent.putExtra(EXTRA_RATE, rate > 0 ? rate : 1d);
		act.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Both the video view and its container use this listener, so a tap on either closes the
		// screen.
		finish();
	}

	@Override
	public void onComplete() {
	}
}
