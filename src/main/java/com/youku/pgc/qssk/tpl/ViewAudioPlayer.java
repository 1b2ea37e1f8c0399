/*
 * Voice-message player view that starts playback of its URL on click and animates its icon through
 * three frames while the audio plays. It picks up its inflated ImageView and ProgressBar children
 * as they are added. All instances share static state: viewAudioPlayer is the view that started
 * playback, viewAudioPlayer2 is the view that receives animation frames, and audioPath is the URL
 * being played. The static listener reacts to download, start and stop events by toggling the
 * spinner and running a 300 ms frame timer. Both stop() and onAudioStop clear all three statics,
 * so the next click starts from scratch.
 */
package com.youku.pgc.qssk.tpl;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.qssk.media.AudioPlayer;

public class ViewAudioPlayer extends RelativeLayout implements View.OnClickListener{
	private final static String TAG = ViewAudioPlayer.class.getSimpleName();
	/**
	 * Owner of the current playback, compared by reference in onClick to decide between stopping
	 * and starting. The frame timer only reschedules itself while this is set.
	 */
	private static ViewAudioPlayer viewAudioPlayer;
	/**
	 * Target of frame updates; it can be null while viewAudioPlayer is still set, after
	 * setAudioPath gives the owner a different URL.
	 */
	private static ViewAudioPlayer viewAudioPlayer2;
	private static String audioPath;
	private static Handler mHandler = new Handler();
	private static AudioPlayer mAudioPlayer = new AudioPlayer();
	
	private String audioUrl;
	private ImageView mImgVwAudio;
	private ProgressBar progLoading;
	public boolean isLeft = true; 
	
	public ViewAudioPlayer(Context context) {
		this(context, null, 0);
	}
	
	public ViewAudioPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@TargetApi(11)
	public ViewAudioPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if(child instanceof ImageView) {
			mImgVwAudio = (ImageView) child;
			setOnClickListener(this);
		} else if(child instanceof ProgressBar){
			progLoading = (ProgressBar) child;
			progLoading.setVisibility(View.GONE);
		}
	}

	private static AudioPlayer.AudioPlayerListener mAudioPlayerListener = new AudioPlayer.AudioPlayerListener() {
		private static final int AUDIO_PLAY_CHECK_INTVAL = 300;
		private static final int MAX_AUDIO_FRAME_NUM = 3;
		private int counter = 0;
		public boolean mStoped = false;
		// Cycles the playing animation frames while audio is playing
		private Runnable mTask = new Runnable() {
			@Override
			public void run() {
				if (!mStoped) {
					if (viewAudioPlayer2 != null)
						viewAudioPlayer2.updateAudioDisplay(counter);

					// Cycles 0, 1, 2, 0, and so on: after frame 2, (2+1)%3 gives 0.
					counter = (counter + 1) % MAX_AUDIO_FRAME_NUM;
					if (viewAudioPlayer != null) {						
						mHandler.postDelayed(mTask, AUDIO_PLAY_CHECK_INTVAL);
					}
				}

			}
		};
		@Override
		public void onAudioStartDownload() {
			if (viewAudioPlayer != null) {
				// Cancels any pending frame so the animation does not run while the spinner shows.
				mHandler.removeCallbacks(mTask);
				viewAudioPlayer.progLoading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAudioStart() {
			mStoped = false;
			counter = 0;
			if (viewAudioPlayer != null) {
				// Removing before posting keeps repeated start events from running two timers at
				// once.
				mHandler.removeCallbacks(mTask);
				mHandler.postDelayed(mTask, AUDIO_PLAY_CHECK_INTVAL);
				viewAudioPlayer.progLoading.setVisibility(View.GONE);
				
			} 
		}

		@Override
		public void onAudioStop() {
			// Set first so a frame tick that is already queued draws nothing.
			mStoped = true;
			if (viewAudioPlayer2 != null)
				mHandler.removeCallbacks(mTask);
			if (viewAudioPlayer2 != null) {
				viewAudioPlayer2.updateAudioDisplay(-1);
			}
			viewAudioPlayer = null;
			viewAudioPlayer2 = null;
			audioPath = null;
		}

	};
	
	/**
	 * Counters 0 to 2 pick frames 1 to 3 of the left or right drawable set. Any other value, such
	 * as the -1 used for a reset, shows frame 3 as the idle image. For example, counter 1 with
	 * isLeft false gives voice_playing_right002.
	 */
	private void updateAudioDisplay(int counter) {
		int imgId = R.drawable.voice_playing_left003;
		switch(counter) {
		case 0:
			if(isLeft){
				imgId = R.drawable.voice_playing_left001;
			} else {
				imgId = R.drawable.voice_playing_right001;
			}
			break;
			
		case 1:
			if(isLeft){
				imgId = R.drawable.voice_playing_left002;
			} else {
				imgId = R.drawable.voice_playing_right002;
			}
			break;
			
		case 2:
			if(isLeft){
				imgId = R.drawable.voice_playing_left003;
			} else {
				imgId = R.drawable.voice_playing_right003;
			}
			break;
			
		default:
			if(isLeft){
				imgId = R.drawable.voice_playing_left003;
			} else {
				imgId = R.drawable.voice_playing_right003;
			}
			break;
			
		}
		mImgVwAudio.setImageResource(imgId);
	}
	
	public String getAudioUrl() {
		return audioUrl;
	}

	/**
	 * Returns false when either path is null or empty. Otherwise two paths match if they are equal
	 * as strings or if AudioPlayer.getAudioPath maps them to the same value.
	 */
	public boolean isSameFile(String path1, String path2){
		if(!TextUtils.isEmpty(path1) && !TextUtils.isEmpty(path2) &&
				(path1.equals(path2)||
				AudioPlayer.getAudioPath(path1).equals(AudioPlayer.getAudioPath(path2)))){
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Reattaches the animation while audio plays. If another view owns playback and this URL
	 * matches, this view takes over ownership and frames. If this view is the owner and keeps the
	 * same URL, it receives frames again. If the owner's URL changed, frames detach and the icon
	 * goes idle, but ownership stays.
	 */
	public void setAudioPath(String audioUrl){
		Log.i(TAG, "setAudioPath");
		if(viewAudioPlayer != null) {
			if(viewAudioPlayer != this){
				if(audioPath != null && isSameFile(audioPath, audioUrl)) {
					Log.i(TAG, "setAudioPath 1");
					viewAudioPlayer = this;
					viewAudioPlayer2 = this;
					progLoading.setVisibility(View.GONE);
				} 
			} else {
				if(audioPath != null) {
					if(isSameFile(audioPath, audioUrl)) {
						Log.i(TAG, "setAudioPath 2");
						viewAudioPlayer2 = this;
					} else {
						Log.i(TAG, "setAudioPath 3");
						viewAudioPlayer2 = null;
						updateAudioDisplay(-1);
						progLoading.setVisibility(View.GONE);
					}
				}
			}
		} 
		
		this.audioUrl = audioUrl;
	}

	public void stop() {
		mAudioPlayer.stopPlay();
		updateAudioDisplay(-1);
		viewAudioPlayer = null;
		viewAudioPlayer2 = null;
		audioPath = null;
	}
	public boolean isPlaying(){
		return mAudioPlayer.isPlaying();
	}
	
	public void setImgLeft(boolean isLeft){
		this.isLeft = isLeft;
		updateAudioDisplay(-1);
		setGravity(isLeft?Gravity.LEFT: Gravity.RIGHT);
	}
	
	/**
	 * getLayoutParams must already return non-null params, so this works only after the view has
	 * layout params.
	 */
	public void setWidth(int argWidth){
		ViewGroup.LayoutParams ps = this.getLayoutParams();
		ps.width = argWidth;
		this.setLayoutParams(ps);
	}
	/**
	 * Clicking the owner stops playback. Clicking any other view stops the current owner, then
	 * starts this URL on a new AudioPlayer with the shared listener. Nothing happens when no URL
	 * has been set.
	 */
	@Override
	public void onClick(View v) {
		if (audioUrl != null) {
			if (viewAudioPlayer == this) {
				if (viewAudioPlayer != null)
					viewAudioPlayer.stop();
			} else {
				if (viewAudioPlayer != null)
					viewAudioPlayer.stop();
				viewAudioPlayer = this;
				viewAudioPlayer2 = this;
				mAudioPlayer = new AudioPlayer();
				mAudioPlayer.setListener(mAudioPlayerListener);
				audioPath = audioUrl;
				Log.i(TAG, " onClick " + audioUrl);
				mAudioPlayer.setAudioPath(audioUrl);
			}
		}
	}
	
	/**
	 * Stops whichever instance currently owns playback; does nothing if none does.
	 */
	public static void stopAll(){
		if(viewAudioPlayer != null){
			viewAudioPlayer.stop();
		}
	}
}
