/*
 * Plays a comment's video inline. A VideoView sits over a thumbnail, a loading spinner and a play
 * icon. setVideoPath is the entry point: most paths are handed straight to the VideoView, but a
 * path starting with http: (any case) is first downloaded to a cache file, and the download result
 * is posted to the handler, which opens or closes the video. Once the VideoView is prepared, start
 * runs a 500 ms timer whose ticks let the handler show the spinner while the playback position
 * stalls. Completion, errors and closeVideo restore the thumbnail, clear mPlayUrl and stop the
 * timer.
 */
package com.youku.pgc.qssk.view.content.comment;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.youku.framework.utils.FileDownloader;
import com.youku.framework.utils.FileUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.constant.ImageLoaderConfig;
import com.youku.pgc.qssk.activity.VideoShowActivity;
import com.youku.pgc.utils.ImageDisplayHelper;
import com.youku.pgc.utils.PathUtils;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CommentVideoView extends RelativeLayout implements
		View.OnClickListener, View.OnTouchListener {

	public static final String VIDEO_CACHE_FOLDER = "/youku/pgc/videos";

	/**
	 * Handler message codes. For the two download codes, obj carries the source URL that was
	 * requested.
	 */
	private final int MINI_VIDEO_VIEW_MSG_CHECK = 0x000FFFF0;
	private final int MINI_VIDEO_DOWNLOAD_SUCC = 0x000FFFF1;
	private final int MINI_VIDEO_VIEW_DELAY_OPEN = 0x00FFFFF2;
	private final int DELAY_HIDDEN = 0x00FFFFF3;
	private final int MINI_VIDEO_DOWNLOAD_FAILED = 0x00FFFFF4;
	private final String TAG = CommentVideoView.class.getSimpleName();
	private boolean DEBUG = true;

	private Timer mTimer;
	private TimerTask mTask;

	// 是否一直播放
	protected boolean autoContinuePlay = false;
	// 是否自动播放
	protected boolean autoPlay = true;
	// 是否强制播放
	protected boolean isForcePlay = false;
	// 是否静音
	protected boolean isNoSound = true;

	/**
	 * Duration cached by getDuration, where -1 means not yet known. openVideo resets it for each
	 * new source.
	 */
	private int mDuration = -1;
	private int mCurrentTime = 0;
	/**
	 * Starts at MIN_VALUE so the first check tick always sees a changed position and hides the
	 * spinner.
	 */
	private int mPrevTime = Integer.MIN_VALUE;
	/**
	 * mPlayUrl is what the VideoView receives. mLastUrl is the http source most recently
	 * requested, or null for local paths, and is used to drop results from superseded downloads.
	 */
	private String mPlayUrl, mLastUrl;

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Only set in onPrepared. Until then the check tick does not toggle the spinner.
	 */
	private boolean isPlaybackPrepared = false;

	private long mTouchTime = 0;

	/**
	 * Timer ticks and download callbacks arrive here as messages, so their view changes run on
	 * this handler's thread rather than the timer thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MINI_VIDEO_VIEW_MSG_CHECK:
				if (isPlaying()) {

					try {

						mCurrentTime = getCurrentPosition();

						if (isPlaybackPrepared) {
							// An unchanged position between ticks 500 ms apart while playing means
							// a stall. For example, 1200 then 1200 shows the spinner, while 1200
							// then 1700 stores 1700 and hides it.
							if (mCurrentTime == mPrevTime) {
								showLoading();
							} else {
								mPrevTime = mCurrentTime;
								hideLoading();
							}
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
				break;
			case MINI_VIDEO_DOWNLOAD_SUCC:
				// Identity check: obj is the same String object given to setVideoPath. A newer
				// setVideoPath call, or a local path that sets mLastUrl to null, makes an older
				// result no longer match.
				if (msg.obj == mLastUrl) {
					mPlayUrl = "file://" + getVideoPath(mLastUrl);
					openVideo();
				}
				break;
			case MINI_VIDEO_VIEW_DELAY_OPEN:
				openVideo();
				break;
			case MINI_VIDEO_DOWNLOAD_FAILED:
				if (msg.obj == mLastUrl) {
					ToastUtils.show(getResources().getString(
							R.string.comment_video_download_failed));
					closeVideo();
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	public interface OnVideoListener {
		void onComplete();
	}

	private View mPlayerPart;

	private VideoView mVideoView;
	OnVideoListener listener;

	public CommentVideoView(Context context) throws IllegalArgumentException {
		this(context, null);
	}

	public CommentVideoView(Context context, AttributeSet attrs)
			throws IllegalArgumentException {
		this(context, attrs, 0);
	}

	public CommentVideoView(Context context, AttributeSet attrs, int defStyle)
			throws IllegalArgumentException {
		super(context, attrs, defStyle);

		init(context);
	}

	/**
	 * initView must run first, because initMediaPlayer registers listeners on the mVideoView it
	 * finds.
	 */
	private void init(Context context) throws IllegalArgumentException {
		mContext = context;
		mInflater = LayoutInflater.from(context);

		initView(context);

		initMediaPlayer();

	}

	private void initView(Context context) {
		mPlayerPart = mInflater.inflate(R.layout.comment_video_view, this,
				false);
		mVideoView = (VideoView) mPlayerPart.findViewById(R.id.videoView);
		mLayoutImage = mPlayerPart.findViewById(R.id.layoutImage);
		mImgVwVideoThumb = (ImageView) mPlayerPart.findViewById(R.id.imgVwThumb);
		mProgVwLoading = mPlayerPart.findViewById(R.id.progLoading);
		mImgVwPlay = mPlayerPart.findViewById(R.id.imgVwPlay);
		mPlayerPart.setOnTouchListener(this);
		// A tap on a stopped view forces playback even when autoPlay is off. A tap during playback
		// opens the full-screen activity with the view's aspect ratio (320x180 gives 1.777…),
		// which requires the context to be an Activity.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView != null && videoPath != null) {
					if (!mVideoView.isPlaying()) {
						isForcePlay = true;
						setVideoPath(videoPath);
					} else {
						VideoShowActivity.startMe((Activity) mContext,
								videoPath, thumbUrl,
								(double) getWidth() / (double) getHeight());
					}
				}
			}
		});
		addView(mPlayerPart);
	}

	private void openVideo() {
		try {
			showPlayView();

			mDuration = -1;
			mTouchTime = 0;

			if (mVideoView == null) {
				Log.e(TAG, "mediaplay is null and no create");
			} else if (mPlayUrl != null) {
				Log.d(TAG, "path:" + mPlayUrl);
				mVideoView.setVideoPath(mPlayUrl.startsWith("/") ? "file://"
						+ mPlayUrl : mPlayUrl);
			}
		} catch (IllegalArgumentException ex) {
			Log.e(TAG, "Unable to open content: ", ex);

			hidePlayView();
			notifyComplete();

		} catch (Exception e) {
			hidePlayView();
			notifyComplete();
		}
	}

	/**
	 * Clearing videoPath makes later taps do nothing until setVideoPath is called again.
	 */
	public void closeVideo() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}

		videoPath = null;
		hidePlayView();

		isForcePlay = false;

		stopTask();
	}

	/**
	 * Stops the timer so ticks stop being posted after the view leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		stopTask();
		super.onDetachedFromWindow();
	}

	private void initMediaPlayer() {
		mVideoView.setOnCompletionListener(mMediaPlayerListener);
		mVideoView.setOnPreparedListener(mMediaPlayerListener);
		mVideoView.setOnErrorListener(mMediaPlayerListener);
	}

	/**
	 * initMediaPlayer registers only the completion, prepared and error callbacks.
	 */
	class UMediaPlayerListener implements MediaPlayer.OnCompletionListener,
			MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
			MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener,
			MediaPlayer.OnSeekCompleteListener,
			MediaPlayer.OnBufferingUpdateListener {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Looping is done by running the whole setVideoPath flow again, which reuses the
			// cached file for http sources.
			if (autoContinuePlay) {
				setVideoPath(videoPath);
			} else {
				hidePlayView();

				isForcePlay = false;

				notifyComplete();

				stopTask();
			}
			Log.e(TAG, "completion");
		}

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int framework_err, int impl_err) {

			Log.e(TAG, "Error: " + framework_err + "," + impl_err);

			// If the failing source was the downloaded cache file, it is deleted so the next
			// attempt downloads it again instead of reusing it.
			if (mPlayUrl != null && mLastUrl != null
					&& mPlayUrl.equals("file://" + getVideoPath(mLastUrl))) {
				FileUtils.deleteFile(getVideoPath(mLastUrl));
			}

			notifyComplete();

			hidePlayView();

			stopTask();

			// Returning true marks the error as handled, so the VideoView does not go on to call
			// the completion listener.
			return true;
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return true;
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}

		@Override
		public void onPrepared(MediaPlayer mediaplayer) {
			if (mediaplayer.isPlaying()) {
				mediaplayer.stop();
				mediaplayer.release();
				mediaplayer = new MediaPlayer();
			}

			// Mutes by setting both channel volumes to zero on the prepared player.
			if (isNoSound) {
				mediaplayer.setVolume(0, 0);
			}

			mediaplayer.setLooping(false);

			isPlaybackPrepared = true;

			start();
		}
	}

	private UMediaPlayerListener mMediaPlayerListener = new UMediaPlayerListener();

	@Override
	public void onClick(View v) {
		v.getId();
	}

	protected ImageView mImgVwVideoThumb;
	private View mLayoutImage, mProgVwLoading, mImgVwPlay;

	private ImageDisplayHelper.EImageType imageDisplyType = ImageDisplayHelper.EImageType.TYPE_VIDEO_160_90;
	private String videoPath;
	private String thumbUrl;

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touch time is stored in whole seconds.
			mTouchTime = (new Date().getTime()) / 1000;

			handler.sendEmptyMessageDelayed(DELAY_HIDDEN, 3000);
			break;
		}
		// Returning false leaves the event unconsumed, so the tap can still reach the click
		// listener.
		return false;
	}

	private boolean isInPlaybackState() {
		return (mVideoView != null) ? mVideoView.isPlaying() : false;
	}

	/**
	 * Starts the stall-check timer before playback and hides the thumbnail layer so the video
	 * shows through.
	 */
	public void start() {
		startTask();

		mVideoView.start();

		hideLoading();

		mLayoutImage.setVisibility(GONE);

		notifyStart();
	}

	public void pause() {
		stopTask();

		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	/**
	 * While playing, the first positive duration read is cached. When not playing, it returns -1
	 * and clears the cache.
	 */
	public int getDuration() {
		if (isInPlaybackState()) {
			if (mDuration > 0) {
				return mDuration;
			}

			mDuration = mVideoView.getDuration();
			return mDuration;
		}

		mDuration = -1;
		return mDuration;
	}

	/**
	 * Returns 0 when not playing, and -1 if the VideoView throws IllegalStateException.
	 */
	public int getCurrentPosition() {
		int currentPosition = -1;

		try {
			currentPosition = isInPlaybackState() ? mVideoView
					.getCurrentPosition() : 0;

		} catch (IllegalStateException e) {
		}

		return currentPosition;
	}

	public boolean isPlaying() {
		boolean isPlaying = false;
		try {
			isPlaying = isInPlaybackState() && mVideoView.isPlaying();
		} catch (IllegalStateException e) {
		}
		return isPlaying;
	}

	private void showLoading() {
		mProgVwLoading.setVisibility(VISIBLE);
		mImgVwPlay.setVisibility(GONE);
	}

	private void hideLoading() {
		mProgVwLoading.setVisibility(INVISIBLE);
	}

	private void showPlayView() {
		hideLoading();
		mImgVwPlay.setVisibility(VISIBLE);
		mVideoView.setVisibility(VISIBLE);
	}

	private void hidePlayView() {
		mLayoutImage.setVisibility(VISIBLE);
		hideLoading();
		mVideoView.setVisibility(GONE);

		mPlayUrl = null;

	}

	private void notifyComplete() {
		if (listener != null) {
			listener.onComplete();
		}

	}

	private void notifyStart() {
	}

	/**
	 * The null checks keep at most one timer running. The first tick comes after 100 ms, then one
	 * every 500 ms, each posted to the handler from the timer thread.
	 */
	private void startTask() {
		if (mTimer == null && mTask == null) {
			mTimer = new Timer();

			mTask = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = MINI_VIDEO_VIEW_MSG_CHECK;

					handler.sendMessage(message);
				}
			};
			mTimer.schedule(mTask, 100, 500);
		}
	}

	/**
	 * Both are nulled so startTask builds new ones, because a cancelled Timer cannot be scheduled
	 * again.
	 */
	private void stopTask() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	public void setNoSound(boolean isNoSound) {
		this.isNoSound = isNoSound;
	}

	public void setAutoContinuePlay(boolean autoContinuePlay) {
		this.autoContinuePlay = autoContinuePlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/**
	 * The cache file name is derived from the URL by the image loader's name generator, so the
	 * same URL always maps to the same file. The cache directory is created if it is missing.
	 */
	public String getVideoPath(String url) {
		String name = ImageLoaderConfig.fileNameGenerator.generate(url);
		String dir = PathUtils.getCachePath();
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}

		return dir + name;
	}

	public void setThumbImageDisplyType(
			ImageDisplayHelper.EImageType imageDisplyType) {
		this.imageDisplyType = imageDisplyType;
	}

	public void setThumbUrl(String thumbUrl) {
		if (DEBUG) {
			Log.d(TAG, "set thumbUrl " + thumbUrl);
		}

		this.thumbUrl = thumbUrl;
		// A null or empty URL hides the thumbnail instead of loading it.
		if (thumbUrl != null && thumbUrl.length() > 0) {
			ImageDisplayHelper.displayImage(thumbUrl, mImgVwVideoThumb,
					imageDisplyType);
			mImgVwVideoThumb.setVisibility(View.VISIBLE);
		} else {
			mImgVwVideoThumb.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false for null or empty input, otherwise compares with the stored videoPath.
	 */
	public boolean isVideo(String path) {
		return TextUtils.isEmpty(path) ? false : path.equals(videoPath);
	}

	public void setVideoPath(String path) {
		if (DEBUG) {
			Log.d(TAG, "set path " + path);
		}

		// An empty path is ignored and the previous videoPath is kept.
		if (TextUtils.isEmpty(path)) {
			return;
		}

		this.videoPath = path;

		// Without autoPlay or a forced tap, the path is only stored until the user taps.
		if (autoPlay || isForcePlay) {
			if (!path.toUpperCase().startsWith("HTTP:")) {
				mPlayUrl = path;
				// Clearing mLastUrl makes any pending download result fail the identity check in
				// the handler.
				mLastUrl = null;
				showPlayView();
				openVideo();
			} else {
				mLastUrl = path;
				final String myVideoUrl = path;
				String fileName = getVideoPath(path);
				File f = new File(fileName);
				// An existing file counts as a finished download. The message is posted rather
				// than calling openVideo directly, so the open happens on the handler's thread.
				if (f.exists()) {
					// 已经下载完成
					Message message = new Message();
					message.what = MINI_VIDEO_DOWNLOAD_SUCC;
					message.obj = path;
					handler.sendMessage(message);
				} else {
					// The download is saved straight to the cache file name, so a later call with
					// the same URL finds it.
					FileDownloader downloader = new FileDownloader(myVideoUrl,
							fileName, new FileDownloader.Callback() {

								@Override
								public void onStart() {
									// 下载开始
									showLoading();
								}

								@Override
								public void onDowning(int process) {

								}

								@Override
								public void onFailed(int errorCode) {
									// 下载失败,弹提示
									Message message = Message.obtain();
									message.what = MINI_VIDEO_DOWNLOAD_FAILED;
									message.obj = myVideoUrl;
									handler.sendMessage(message);
								}

								@Override
								public void onSuccess() {
									Message message = Message.obtain();
									message.what = MINI_VIDEO_DOWNLOAD_SUCC;
									message.obj = myVideoUrl;
									handler.sendMessage(message);
								}

							});
					downloader.start();
				}
			}
		}
	}

	public void setVideoListener(OnVideoListener listener) {
		this.listener = listener;
	}
}
