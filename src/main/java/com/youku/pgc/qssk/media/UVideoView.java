/*
 * Gives a SurfaceView the play, pause, seek and query methods of a VideoView by delegating each
 * call to one framework MediaPlayer. Opening is coordinated through mPath, mOpenPending and
 * mSurfaceHolder: setVideoPath records the source, and openVideo opens it once a surface holder is
 * present. The view is the player's listener. It forwards prepare, completion, error and size
 * events to the android.media listener types, passing the raw player. It also uses buffering info
 * codes to show or hide the optional loading indicator.
 */
package com.youku.pgc.qssk.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.youku.framework.media.MediaPlayer;

/**
 * FUVideoView's video surface, used like a VideoView. It plays through the framework MediaPlayer,
 * so a path may be a plain URL or file, or a "#PLSEXTM3U" segment list (PlayData.getUrl). The
 * player is opened once both a path and the surface exist, and released when the surface goes.
 */
public class UVideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.MediaPlayerListener {

	/**
	 * Created once in the constructor and kept for the view's life: a new source releases this
	 * player and opens it again rather than creating another.
	 */
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Kept after opening so resume() can reopen the same source after suspend() or stopPlayback().
	 */
	private String mPath;
	/** A path waits for the surface before it is opened. */
	private boolean mOpenPending;
	/**
	 * Read only by canSeekBackward and canSeekForward, so a live stream reports that it cannot
	 * seek either way.
	 */
	private boolean mIsLive;
	/**
	 * Last percent from onBufferingUpdate, reset to 0 by every setVideoPath.
	 */
	private int mBufferPercentage;
	private VideoViewLoading mLoading;

	private android.media.MediaPlayer.OnPreparedListener mOnPreparedListener;
	private android.media.MediaPlayer.OnCompletionListener mOnCompletionListener;
	private android.media.MediaPlayer.OnErrorListener mOnErrorListener;
	private android.media.MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	public UVideoView(Context context) {
		this(context, null);
	}

	public UVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The player and the surface callback are wired here, but surfaceCreated may arrive later,
		// so opening waits for it.
		mMediaPlayer = new MediaPlayer(context);
		mMediaPlayer.setMediaPlayerListener(this);
		getHolder().addCallback(this);
	}

	public void setVideoViewLoading(VideoViewLoading loading) {
		mLoading = loading;
	}

	public void setLiveType(boolean isLive) {
		mIsLive = isLive;
	}

	public void setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(android.media.MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnVideoSizeChangedListener(android.media.MediaPlayer.OnVideoSizeChangedListener l) {
		mOnVideoSizeChangedListener = l;
	}

	public void setVideoPath(String path) {
		mPath = path;
		mBufferPercentage = 0;
		// Releasing first stops the old source even when the surface is not ready yet or the new
		// path is null.
		mMediaPlayer.release();
		// A null path leaves nothing pending, so openVideo does nothing and the view stays
		// released.
		mOpenPending = path != null;
		openVideo();
	}

	/** A null URI stops playback and forgets the source. */
	public void setVideoURI(Uri uri) {
		setVideoPath(uri == null ? null : uri.toString());
	}

	private void openVideo() {
		if (mOpenPending && mSurfaceHolder != null) {
			// Cleared before opening so a later surfaceCreated does not open the same path twice.
			// Example: setVideoPath runs with no surface, so the flag stays true; surfaceCreated
			// then sets the holder and this branch opens it.
			mOpenPending = false;
			mMediaPlayer.setVideoPath(mPath);
		}
	}

	public void start() {
		mMediaPlayer.start();
	}

	public void pause() {
		mMediaPlayer.pause();
	}

	/** Frees the player; resume() opens the same source again. */
	public void suspend() {
		mMediaPlayer.release();
	}

	public void resume() {
		// With mPath null this only releases the player, through setVideoPath(null).
		setVideoPath(mPath);
	}

	public void stopPlayback() {
		mMediaPlayer.release();
	}

	public void seekTo(int msec) {
		mMediaPlayer.seekTo(msec);
	}

	/** Reports the end of the video now, as the player does when it reaches it. */
	public void onCompletion() {
		if (mOnCompletionListener != null) {
			// Passes the current raw player, as onCompletion(MediaPlayer) does.
			mOnCompletionListener.onCompletion(mMediaPlayer.getRawMediaPlayer());
		}
	}

	public boolean isPreparing() {
		return mMediaPlayer.getCurrentState() == MediaPlayer.STATE_PREPARING;
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public boolean checkMediaplayerIsNull() {
		return mMediaPlayer.isPlayerIdle();
	}

	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	/**
	 * Same value as getCurrentPosition; no separate HLS handling here.
	 */
	public int getHLSCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	public int getBufferPercentage() {
		return mBufferPercentage;
	}

	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return !mIsLive;
	}

	public boolean canSeekForward() {
		return !mIsLive;
	}

	/** Sizes the view to the box its parent worked out for the video. */
	public void setVideoSize(int width, int height) {
		// The view must already have layout params from its parent, since lp is changed without a
		// null check.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public void setVideoOrientation(int degree) {
		setRotation(degree);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		mMediaPlayer.setSurfaceHolder(holder);
		// A path set before the surface existed is opened here.
		openVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this the pending flag stays false, so a new surface does not reopen the video by
		// itself; resume() or setVideoPath must be called.
		mSurfaceHolder = null;
		mMediaPlayer.setSurfaceHolder(null);
		mMediaPlayer.release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Preparation done: the indicator is hidden even if no buffering-end info arrives.
		if (mLoading != null) {
			mLoading.hideLoading();
		}
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mp.getRawMediaPlayer());
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(mp.getRawMediaPlayer());
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returns the listener's answer, or false when no listener is set.
		return mOnErrorListener != null && mOnErrorListener.onError(mp.getRawMediaPlayer(), what, extra);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mBufferPercentage = percent;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mOnVideoSizeChangedListener != null) {
			mOnVideoSizeChangedListener.onVideoSizeChanged(mp.getRawMediaPlayer(), width, height);
		}
	}

	@Override
	public void onInfo(MediaPlayer mp, int what, int extra) {
		if (mLoading == null) {
			return;
		}
		// Only buffering start and end drive the indicator; other info codes are ignored.
		if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			mLoading.showLoading();
		} else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			mLoading.hideLoading();
		}
	}
}
