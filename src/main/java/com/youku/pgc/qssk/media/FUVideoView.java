/*
 * Wraps an inner video surface (UVideoView) in a frame layout that adds a poster image, loading
 * spinners, a control overlay, a mini progress bar, full-screen switching, rotation and touch
 * gestures for volume, brightness, seeking, pinch and three-finger rotation. Public calls such as
 * setVideoPath, start, pause, resume and reset drive the inner view, and its prepared, error,
 * completion and size-changed callbacks come back through private listeners that update state
 * flags, the controls and the optional outer listeners. While playback is prepared, a Timer posts
 * an update message every 500 ms to a main-thread Handler, which polls the position to move the
 * seek bars and to detect stalls. The same Handler times the auto-hide of the control overlay and
 * the re-hide of the navigation bar. The view must be built with an Activity context, because init
 * caches that Activity's window to change brightness, full-screen flags and keep-screen-on.
 */
package com.youku.pgc.qssk.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.youku.framework.utils.DisplayUtil;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.message.MessageDefine;
import com.youku.pgc.cloudapi.hlog.HLogCache;
import com.youku.pgc.cloudapi.hlog.HLogReqs;
import com.youku.pgc.qssk.media.playurl.PlayData;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserDefine;
import com.youku.pgc.utils.ImageDisplayHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles taps on its own child views through onClick, touch gestures on the player area through
 * onTouch, and loading indicators requested by the inner surface through the VideoViewLoading
 * methods showLoading and hideLoading.
 */
@SuppressLint("NewApi")
public class FUVideoView extends FrameLayout
		implements View.OnClickListener, View.OnTouchListener, VideoViewLoading {

	/**
	 * Taken from the system double-tap timeout; used as the delay before controls reappear after
	 * the system bars return, and as the window in which a tap cancels that delayed show or
	 * toggles full screen.
	 */
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

	private final String TAG = getClass().getSimpleName();

	private final boolean DEBUG_LOG = true;

	/**
	 * Handler message codes. Their values only need to differ from each other, because mHandler
	 * switches on msg.what.
	 */
	private final int MSG_HIDE_NAV_BAR = 1042288;

	private final int MSG_HIDE_CONTROLER_BAR = 1042560;

	private final int MSG_SHOW_CONTROLER_BAR = 1042576;

	private final int MSG_UPDATE_ALL_INFORMATION = 1042832;

	/**
	 * Auto-hide delay used by start() when the auto-play flag is already set at the time of the
	 * call; the other paths wait HIDE_CONTROLER_BAR_AFTER_TIME.
	 */
	private final long HIDE_CONTROLER_BAR_AFTER_TIME_FIRST = 3000;

	private final long HIDE_CONTROLER_BAR_AFTER_TIME = 5000;

	/**
	 * Delay before MSG_HIDE_NAV_BAR repeats the hide-navigation flag after systemUIHide.
	 */
	private final long HIDE_NAV_BAR_AFTER_TIME = 800;


	private final int ANIMATION_DURATION = 400;

	/**
	 * A pinch must change the distance between two fingers by more than 120 dp before it toggles
	 * full screen.
	 */
	private final int DISTANCE_TO_CHANGE_PLAY_MODE = DisplayUtil.dip2px(120);

	private Activity mActivity;
	/**
	 * Inflated root of the player; it is also the tap and touch target whose id onClick checks as
	 * layoutPlayerPart.
	 */
	private View mLayoutPlayerPart;
	private RelativeLayout mLayoutPlayerContainer;
	private UVideoView mUVideoView;
	private ImageView mImgVwVideoShot;
	/**
	 * Control overlay. The show and hide methods keep it and mProgressLayout opposite: when one is
	 * visible, the other is gone.
	 */
	private View mLayoutPlayerControl;
	private View mLayoutVolumeControl;
	private View mLayoutPlayerControlFullScreen;
	private View mLayoutPlayerControlBottom;
	/**
	 * Holds the mini progress bar that stands in for the seek bar while the controls are hidden.
	 */
	private View mProgressLayout;
	private ProgressBar mProgressBarMini;
	private View mProgressLoading;
	private View mLayoutSound;
	private View mBtnPlay;
	private View mBtnFullScreen;
	private View mLayoutPlayButton;
	private View mLayoutFullscreenButton;
	private View mLayoutRotate;
	private View mLayoutSeekTo;
	private TextView mTxtVwSeekTo;

	private SeekBar mSeekBarPlayer;
	private SeekBar mSeekBarSound;

	private TextView mTxtVwVideoName;
	private TextView mTxtVwCurrentTimes;
	private TextView mTotalTime;

	private ImageView mBtnRefresh;

	private TextView mTxtVwRefreshTips;

	private View mVwRefreshSeparator;


	private ImageView mImgVwVolumeStatus;

	private View mLayoutRefreshButton;

	private View mLayoutConfigTips;

	private TextView mTxtVwConfigTips;

	private View mLayoutNormalBotton, mLayoutLiveBotton;

	private View mProgBarLiveLoading;

	private View mLayoutLiveLoading;

	private TextView mCurrentTimeLive;

	private LayoutInflater mInflater;

	/**
	 * Shared by the brightness and volume gestures; each gesture swaps in its own drawable and
	 * maximum before showing it.
	 */
	private ProgressBar mGestureShowProgress;

	private View mGestureShowLayout;

	/**
	 * init is skipped in edit mode so that the layout editor can draw the view without an
	 * Activity; at runtime init throws IllegalArgumentException for any non-Activity context.
	 */
	public FUVideoView(Context context) throws IllegalArgumentException {
		super(context);

		if (!isInEditMode()) {
			init(context);
		}
	}

	public FUVideoView(Context context, AttributeSet attrs)
			throws IllegalArgumentException {
		super(context, attrs);

		if (!isInEditMode()) {
			init(context);
		}
	}

	public FUVideoView(Context context, AttributeSet attrs, int defStyle)
			throws IllegalArgumentException {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			init(context);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers on attach and unregisters on detach, so the bus holds this view only while it
		// is in a window.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Receives Configuration events posted on the bus, delivered on the main thread; the body does
	 * nothing with them.
	 */
	public void onEventMainThread(Configuration newConfig) {
	}


	private String mVideoId;

	private String mVideoName;

	private String mUserId;

	private String mPassword;

	private int mPublicType;

	public String getVideoId() {
		return mVideoId;
	}

	/**
	 * Only a different id resets the player, so setting the id that is already current keeps
	 * playback and state. reset() also nulls mVideoId, so the assignment has to come after it.
	 */
	public void setVideoId(String id) {

		if (!TextUtils.equals(mVideoId, id)) {
			reset();

			mVideoId = id;
		}
	}

	public void setVideoName(String videoName) {
		this.mVideoName = videoName;
	}

	public String getVideoUserId() {
		return mUserId;
	}

	public void setVideoUserId(String uid) {
		this.mUserId = uid;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String pwd) {
		this.mPassword = pwd;
	}

	public int getPublicType() {
		return mPublicType;
	}

	public void setPublicType(int publicType) {
		this.mPublicType = publicType;
	}

	/**
	 * Its ordinal is sent as the source code in the load-time log written when playback is
	 * prepared.
	 */
	private MessageDefine.EVideoSource mSrcType = MessageDefine.EVideoSource.USER_UPLOAD;

	public MessageDefine.EVideoSource getVideoSrc() {
		return mSrcType;
	}

	public void setVideoSrc(MessageDefine.EVideoSource src) {
		this.mSrcType = src;
	}


	/**
	 * 0 while inline and 1 while full screen; performClickforPlay uses it to choose which button
	 * to click, and onClick records it when the callback declines playback.
	 */
	private int mScreenType;

	public int getScreenType() {
		return mScreenType;
	}


	/**
	 * Only acts while playing. It shows "position/duration" rounded up to whole seconds and moves
	 * both bars to the same share of their range; for example, a seek bar max of 1000, a duration
	 * of 200000 ms and a position of 50000 ms give progress 250.
	 */
	public void showSeekToView(int position) {
		if (isPlaying()) {
			mTxtVwSeekTo.setText(String.format("%s/%s",
					PlayerUtils.formatTime((int) Math.ceil(position / 1000f)),
					PlayerUtils.formatTime((int) Math.ceil(getDuration() / 1000f))));
			mLayoutSeekTo.setVisibility(VISIBLE);
			// Multiplication comes before division so that integer arithmetic keeps precision; a
			// result of zero or less first pins the bar to 0.
			if (mSeekbarMax * position / mPlayTimeMax <= 0) {
				mSeekBarPlayer.setProgress(0);
			}
			mSeekBarPlayer.setProgress(mSeekbarMax * position / mPlayTimeMax);
			mProgressBarMini.setProgress(mSeekbarMax * position / mPlayTimeMax);
		}

	}

	public void hideSeekToView() {
		mLayoutSeekTo.setVisibility(GONE);
	}

	@Override
	public void hideLoading() {
		// Returns the mini bar to determinate mode so it shows the playback share again instead of
		// the indeterminate animation.
		mProgressBarMini.setIndeterminate(false);
		mProgressLoading.setVisibility(GONE);
		mProgBarLiveLoading.setVisibility(GONE);

	}

	@Override
	public void showLoading() {
		// While nothing is playing yet, the poster is reloaded so a still frame sits under the
		// spinner; once the poster loads, mImageListener places it.
		if (mImageURL != null && !isPlaying()) {
			ImageDisplayHelper.displayImage(mImageURL, mImgVwVideoShot,
					ImageDisplayHelper.EImageType.TYPE_VIDEO_BIG_16_9, mImageListener, null);
		}
		mProgressBarMini.setIndeterminate(true);
		mProgressLoading.setVisibility(VISIBLE);
		mProgBarLiveLoading.setVisibility(VISIBLE);

	}

	/**
	 * saveLayoutParams captures the inline sizes only on its first call, so later entries to full
	 * screen reuse the first capture.
	 */
	private boolean mIsFullscreen = false;
	private boolean mIsSaveParams = false;
	/**
	 * Mute state; mCacheVolume keeps the level from before the mute button was pressed so that
	 * unmuting restores it.
	 */
	private boolean mIsVolumeMute = false;

	private int mSoundMax;
	private int mCurrentVolume;
	private int mCacheVolume;

	/**
	 * Playback position in milliseconds, written by the poll, by seek-bar drags and read by the
	 * error listener's 95% rule.
	 */
	private int mCurrentTime = 0;
	/**
	 * Starts at Integer.MIN_VALUE so that the first poll can never match it and never shows a
	 * false stall spinner.
	 */
	private int mPrevTime = Integer.MIN_VALUE;
	/**
	 * Duration in milliseconds. It may be preset by setDurationText before preparation, and the
	 * prepared listener decides whether to replace it.
	 */
	private int mPlayTimeMax = 0;
	/**
	 * The seek bar's own maximum, read only when playback is prepared; seek math before that sees
	 * 0.
	 */
	private int mSeekbarMax = 0;
	private int mSeekbarCurrent = 0;
	/**
	 * True while a user-driven seek change is being applied, so the poll does not move the thumb
	 * under the finger.
	 */
	private boolean mSeekBarChangeFlag = false;

	/**
	 * Playback flags kept in step by setVideoPath, resume, reset and the listeners; errored blocks
	 * the control overlay, and auto-play tells the prepared listener to start.
	 */
	private boolean mIsPlaybackPrepared = false;
	private boolean mIsPlaybackCompleted = false;
	private boolean mIsPlaybackErrored = false;
	private boolean mAutoPlayPrepared = false;

	/**
	 * Time the system bars last became visible in full screen; the gesture detector compares tap
	 * times with it.
	 */
	private long mSystemUiVisibilityChangeTimestamp;

	private AudioManager mAudioManager;

	/**
	 * Both are null while polling is stopped; startTask builds them only when both are null.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	/**
	 * Size of the loaded poster bitmap; zero until a poster loads, and rotateShotImage and
	 * loadLayoutParams skip the poster matrix while it is zero.
	 */
	private int mBitmapWidth, mBitmapHeight;
	/**
	 * Sizes of this view and of the player container captured before entering full screen,
	 * restored on exit.
	 */
	private int mCacheBgWidth;
	private int mcacheBgHeight;
	private int mCacheWidth;
	private int mCacheHeight;

	/**
	 * Video size used for fitting. It starts as this view's size after the first layout and is
	 * replaced by the player-reported size when that is non-zero.
	 */
	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * Four quarter-turn orientations forming a cycle: rotateRight adds 90 degrees and rotateLeft
	 * subtracts 90, wrapping, so Widdershins (270) turns right to Zero and Zero turns left to
	 * Widdershins. The flag is true for 90 and 270, where width and height swap.
	 */
	private static enum RotateDegree {
		Zero(0, false) {
			@Override
			public RotateDegree rotateRight() {
				return Clockwise;
			}

			@Override
			public RotateDegree rotateLeft() {
				return Widdershins;
			}
		},
		Clockwise(90, true) {
			@Override
			public RotateDegree rotateRight() {
				return Reverse;
			}

			@Override
			public RotateDegree rotateLeft() {
				return Zero;
			}
		},
		Reverse(180, false) {
			@Override
			public RotateDegree rotateRight() {
				return Widdershins;
			}

			@Override
			public RotateDegree rotateLeft() {
				return Clockwise;
			}
		},
		Widdershins(270, true) {
			@Override
			public RotateDegree rotateRight() {
				return Zero;
			}

			@Override
			public RotateDegree rotateLeft() {
				return Reverse;
			}
		};

		RotateDegree(int degree, boolean swi) {
			mDegree = degree;
			mWideHeightSwitched = swi;
		}


		private int mDegree;
		private boolean mWideHeightSwitched;

		public int getDegree() {
			return mDegree;
		}

		public abstract RotateDegree rotateRight();

		public abstract RotateDegree rotateLeft();

		public boolean isWideHeightSwitched() {
			return mWideHeightSwitched;
		}

	}

	/**
	 * Applied by both fitting methods and by the poster matrix; it changes only through
	 * rotateVideoView.
	 */
	private RotateDegree mCurrentRotateDegree = RotateDegree.Zero;

	/**
	 * Optional outer listeners, called after this view's own handling; reset() clears all four.
	 */
	private VideoViewCallback mCallback;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;

	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	private MediaPlayer.OnErrorListener mOnErrorListener;

	private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	/**
	 * Time of the last prepare; the play button ignores pause taps within 200 ms of it, so a tap
	 * that lands just after auto-start does not immediately pause.
	 */
	private long mTimeforPrepared = 0;

	/**
	 * Brightness at the moment a vertical brightness drag was recognised; each move adds its
	 * offset to this baseline.
	 */
	private float downBrightness;
	/**
	 * Drives playback from the player seek bar. onStartTrackingTouch sets the drag flag, cancels
	 * the pending auto-hide so the controls stay up during the drag, and hides the spinner.
	 */
	private class ProgressSeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStartTrackingTouch(final SeekBar bar) {
			mSeekBarChangeFlag = true;
			mHandler.removeMessages(MSG_HIDE_CONTROLER_BAR);
			hideLoading();
		}

		@Override
		public void onProgressChanged(final SeekBar bar, final int progress,
				final boolean fromuser) {

			try {
				// Programmatic setProgress calls from the poll arrive with fromuser false and must
				// not cause seeks.
				if(!fromuser) {
					return;
				}
				if (mSeekBarPlayer != null && !mIsPlaybackCompleted) {
					mSeekbarCurrent = mSeekBarPlayer.getProgress();
					// Dragging to the very end pauses and reports completion through the inner
					// view instead of seeking.
					if (mSeekbarCurrent == mSeekbarMax) {
						try {
							pause();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mUVideoView.onCompletion();
						mSeekBarChangeFlag = false;
						return;
					}
					// Converts bar progress to milliseconds: with a duration of 200000 and a bar
					// max of 1000, progress 990 gives 198000.
					mCurrentTime = mPlayTimeMax * mSeekbarCurrent / mSeekbarMax;

					// Near the end the target is pulled back to the later of 95% of the duration
					// and 5 seconds before the end; for 200000 ms that is max(190000, 195000), so
					// 198000 becomes 195000.
					if (mCurrentTime >= mPlayTimeMax * 0.95 && mCurrentTime >= mPlayTimeMax - 5000) {
						mCurrentTime = (int) (mPlayTimeMax * 0.95 > mPlayTimeMax - 5000 ? mPlayTimeMax * 0.95
								: mPlayTimeMax - 5000);
					}
					try {
						mUVideoView.seekTo(mCurrentTime);
					} catch (Exception e) {
						e.printStackTrace();
					}

					setVideoTime(mCurrentTime, mTxtVwCurrentTimes);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared after each applied user change, so the poll can move the bar again as soon
			// as the finger stops producing changes.
			mSeekBarChangeFlag = false;

		}

		@Override
		public void onStopTrackingTouch(final SeekBar bar) {
			// Restarts the 5 second auto-hide once the finger lifts.
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLER_BAR, 5000);
		}
	}

	/**
	 * Links the volume seek bar to the system music stream. Starting a drag unmutes the icon and
	 * cancels the auto-hide; lifting restarts it.
	 */
	private class SoundSeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLER_BAR,
					HIDE_CONTROLER_BAR_AFTER_TIME);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mIsVolumeMute = false;
			mImgVwVolumeStatus.setBackgroundResource(R.drawable.volume_on);
			mHandler.removeMessages(MSG_HIDE_CONTROLER_BAR);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Runs for programmatic changes as well, so any setProgress on this bar (mute button,
			// volume keys, swipe gesture, full-screen entry) sets the real stream volume; progress
			// 0 shows the muted icon.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
					0);
			mCurrentVolume = progress;
			if (progress != 0) {
				mIsVolumeMute = false;
				mImgVwVolumeStatus.setBackgroundResource(R.drawable.volume_on);
			} else {
				mIsVolumeMute = true;
				mImgVwVolumeStatus.setBackgroundResource(R.drawable.volume_off);
			}
		}

	}

	/**
	 * Single instances; the hide methods detach the progress listener and the show methods attach
	 * this same one again.
	 */
	private ProgressSeekBarChangeEvent mProgressSeekBarChangeEvent = new ProgressSeekBarChangeEvent();
	private SoundSeekBarChangeEvent mSoundSeekBarChangeEvent = new SoundSeekBarChangeEvent();

	/**
	 * Switches the time display to the live text and the position source to the inner view's HLS
	 * position.
	 */
	private boolean mIsLive = false;

	/**
	 * Once true, play and full-screen taps proceed on a non-Wi-Fi network.
	 */
	private boolean mPlayCellular = false;

	/**
	 * Set when a path is given and set to -1 after the first prepare, so the load-time log is
	 * written once per path.
	 */
	private long mStartPlayTime = 0;

	/**
	 * While true, showControlBar and showControlBarWithAnimation do nothing and taps on the player
	 * act as the play button.
	 */
	private boolean mForceMiniProgress;

	/**
	 * Cleared by setVideoPath for paths that start with neither "#PLSEXTM3U" nor "HTTP:" (compared
	 * in upper case). While false, the play button toggles directly without network checks or the
	 * callback, and errors show no refresh prompt.
	 */
	private boolean mNeedNetwork = true;

	private final boolean mGestureTrigger = true;

	/**
	 * Places the poster once it loads: records the bitmap size, then builds a matrix that moves
	 * the bitmap centre to the origin, scales both axes by container height / bitmap height and
	 * moves the centre to the container centre. A 640x360 bitmap in a 1080x608 container scales by
	 * 1.689 and ends up about 1081x608, centred.
	 */
	private ImageLoadingListener mImageListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView) {
				mBitmapWidth = loadedImage.getWidth();
				mBitmapHeight = loadedImage.getHeight();
				RelativeLayout.LayoutParams layoutSize = (RelativeLayout.LayoutParams) mLayoutPlayerContainer.getLayoutParams();
				float layoutWidth = layoutSize.width;
				float layoutHeight = layoutSize.height;
				Matrix m = new Matrix();
				m.setTranslate(-(float) mBitmapWidth / 2, -(float) mBitmapHeight / 2);
				m.postScale((float) layoutHeight / mBitmapHeight,
						(float) layoutHeight / mBitmapHeight);
				m.postTranslate(layoutWidth / 2, layoutHeight / 2);
				((ImageView) view).setImageMatrix(m);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

	};

	/**
	 * Main-thread handler for the four message codes; timer messages come from a background thread
	 * and are handled here so that view updates stay on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_NAV_BAR:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// Re-applies the hide-navigation flag only if the controls are still hidden
					// and the view is still in full screen.
					if (mLayoutPlayerControl.getVisibility() != VISIBLE && mIsFullscreen) {
						setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
					}
				}
				break;
			case MSG_HIDE_CONTROLER_BAR:
				// A paused video keeps its controls; the hide only happens while playing.
				if (isPlaying()) {
					hideControlBarWithAnimation();
				} else {
					return;
				}
				break;
			case MSG_SHOW_CONTROLER_BAR:
				showControlBarWithAnimation();
				break;
			case MSG_UPDATE_ALL_INFORMATION:

				if (isPlaying()) {

					try {
						mCurrentTime = getCurrentPosition();

						if (mIsPlaybackPrepared) {
							// Stall detection: polls run every 500 ms, so the same position twice
							// in a row (say 12000 and 12000) shows the spinner, and a later
							// different value (12480) hides it and becomes the new reference.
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
					if (mIsLive) {
						setVideoTime(mCurrentTime, mCurrentTimeLive);
					} else {

						// The bars are left alone during a drag or once the position passes the
						// duration; the mapping matches showSeekToView.
						if (mPlayTimeMax > mCurrentTime && !mSeekBarChangeFlag) {

							if (mSeekbarMax * mCurrentTime / mPlayTimeMax <= 0) {
								mSeekBarPlayer.setProgress(0);
							}
							mSeekBarPlayer.setProgress(mSeekbarMax * mCurrentTime / mPlayTimeMax);

							mProgressBarMini.setProgress(mSeekbarMax * mCurrentTime / mPlayTimeMax);
							setVideoTime(mCurrentTime, mTxtVwCurrentTimes);

						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Hides the seek preview; seekTo(MotionEvent, MotionEvent, boolean) reposts it 500 ms after
	 * each gesture update, so the preview disappears half a second after the last move.
	 */
	Runnable mHideSeekToViewRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(this);
			hideSeekToView();
		}
	};

	/**
	 * Inflates the player layout without attaching it, looks up every child view, then adds the
	 * root to this frame and applies the inline control look.
	 */
	private void initView(Context context) {
		mLayoutPlayerPart = mInflater.inflate(R.layout.fuvideo_view, this, false);
		mLayoutPlayerContainer = (RelativeLayout) mLayoutPlayerPart
				.findViewById(R.id.layoutPlayerContainer);
		mUVideoView = (UVideoView) mLayoutPlayerPart.findViewById(R.id.uVideoView);
		mImgVwVideoShot = (ImageView) mLayoutPlayerPart.findViewById(R.id.imgVwVideoShot);
		mImgVwVideoShot.setScaleType(ImageView.ScaleType.FIT_XY);

		mLayoutPlayerControl = mLayoutPlayerPart
				.findViewById(R.id.layoutPlayerControl);
		mLayoutPlayerControlFullScreen = mLayoutPlayerPart
				.findViewById(R.id.layoutPlayerControlFullScreen);

		// Top padding equal to the status bar height keeps the full-screen title controls below
		// the status bar.
		mLayoutPlayerControlFullScreen.setPadding(0, DisplayUtil.getStatusHeight(), 0, 0);


		mLayoutVolumeControl = mLayoutPlayerPart
				.findViewById(R.id.layoutVolumeControl);

		mLayoutPlayerControlBottom = mLayoutPlayerPart
				.findViewById(R.id.layoutPlayerControlBottom);


		mProgressLayout = mLayoutPlayerPart.findViewById(R.id.layoutMiniProgress);
		mProgressBarMini = (ProgressBar) mLayoutPlayerPart
				.findViewById(R.id.progBarMiniPlayer);
		mProgressLoading = mLayoutPlayerPart.findViewById(R.id.progLoading);

		mLayoutSound = mLayoutPlayerPart.findViewById(R.id.layoutSound);
		mImgVwVolumeStatus = (ImageView) mLayoutPlayerPart.findViewById(R.id.imgVwVolumeStatus);


		mBtnPlay = mLayoutPlayerPart.findViewById(R.id.btnPlay);
		mBtnFullScreen = mLayoutPlayerPart.findViewById(R.id.btnFullScreen);
		mLayoutPlayButton = mLayoutPlayerPart
				.findViewById(R.id.layoutPlayButton);
		mLayoutFullscreenButton = mLayoutPlayerPart
				.findViewById(R.id.layoutFullscreenButton);
		mLayoutRotate = mLayoutPlayerPart.findViewById(R.id.layoutRotate);


		mLayoutRefreshButton = mLayoutPlayerPart
				.findViewById(R.id.layoutRefreshButton);
		mBtnRefresh = (ImageView) mLayoutPlayerPart.findViewById(R.id.btnRefresh);
		mTxtVwRefreshTips = (TextView) mLayoutPlayerPart
				.findViewById(R.id.txtVwRefreshTips);
		mVwRefreshSeparator = mLayoutPlayerPart.findViewById(R.id.vwRefreshSeparator);

		mSeekBarPlayer = (SeekBar) mLayoutPlayerPart
				.findViewById(R.id.seekBarPlayer);
		mSeekBarSound = (SeekBar) mLayoutPlayerPart
				.findViewById(R.id.seekBarSound);

		mTxtVwCurrentTimes = (TextView) mLayoutPlayerPart
				.findViewById(R.id.txtVwCurrentTimes);
		mTotalTime = (TextView) mLayoutPlayerPart
				.findViewById(R.id.txtVwTotalTimes);

		mTxtVwCurrentTimes.setText(R.string.current_time_null);
		mTotalTime.setText(R.string.total_time_null);

		mTxtVwVideoName = (TextView) mLayoutPlayerPart.findViewById(R.id.txtVwVideoName);


		mLayoutNormalBotton = mLayoutPlayerPart.findViewById(R.id.layoutNormalBotton);
		mLayoutLiveBotton = mLayoutPlayerPart.findViewById(R.id.layoutLiveBotton);

		mProgBarLiveLoading = mLayoutPlayerPart.findViewById(R.id.progBarLiveLoading);
		mLayoutLiveLoading = mLayoutPlayerPart.findViewById(R.id.layoutLiveLoading);
		mCurrentTimeLive = (TextView) mLayoutPlayerPart.findViewById(R.id.txtVwCurrentLiveTimes);
		mCurrentTimeLive.setText(R.string.current_time_null);

		mGestureShowProgress = (ProgressBar) mLayoutPlayerPart.findViewById(R.id.gestureShowProgress);
		mGestureShowLayout = mLayoutPlayerPart.findViewById(R.id.gestureShowLayout);


		mLayoutConfigTips = (View) mLayoutPlayerPart
				.findViewById(R.id.layoutConfigTips);
		mTxtVwConfigTips = (TextView) mLayoutPlayerPart
				.findViewById(R.id.txtVwConfigTips);


		mLayoutSeekTo = mLayoutPlayerPart.findViewById(R.id.layoutSeekTo);
		mTxtVwSeekTo = (TextView) mLayoutPlayerPart.findViewById(R.id.txtVwSeekTo);
		// The seek preview starts hidden and appears only during a horizontal drag.
		hideSeekToView();

		mTxtVwVideoName.setGravity(Gravity.CENTER);

		addView(mLayoutPlayerPart);
		// mIsFullscreen is still false here, so this applies the inline look and the play icon.
		switchControlBar();

		// Width and height are zero during construction, so they are read after the first layout
		// pass; videoScaleSmallScr can then fit something before the player reports a size.
		post(new Runnable() {
			@Override
			public void run() {
				mVideoWidth = getWidth();
				mVideoHeight = getHeight();
			}
		});

	}

	/**
	 * Caches the Activity, its window and window attributes, then builds the views. initView has
	 * to run before the inner view, seek bars and gesture detector are set up, because those steps
	 * use the inflated children.
	 */
	private void init(Context context) throws IllegalArgumentException {

		if (context instanceof Activity) {
			mActivity = (Activity) context;
			mLocalWindow = mActivity.getWindow();
			mLocalLayoutParams = mLocalWindow.getAttributes();
			mInflater = LayoutInflater.from(context);
			initView(context);
			mUVideoView.setVideoViewLoading(this);
			initMediaPlayerProgress();
			initMediaPlayerVolume();

			initGestureDetector();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// When the system bars reappear in full screen with the controls hidden, the
				// controls are shown after the double-tap timeout, and the timestamp lets a tap
				// within that time cancel the show or toggle full screen instead.
				setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						Log.d(TAG, "onSystemUiVisibilityChange " + visibility);
						if (visibility == SYSTEM_UI_FLAG_VISIBLE && mIsFullscreen) {
							if (mLayoutPlayerControl.getVisibility() != View.VISIBLE) {
								mHandler.sendEmptyMessageDelayed(MSG_SHOW_CONTROLER_BAR, DOUBLE_TAP_TIMEOUT);
							}
							mSystemUiVisibilityChangeTimestamp = System.currentTimeMillis();
						}
					}
				});
			}
		} else {
			// Any non-Activity context ends construction here.
			throw new IllegalArgumentException(
					"FUVideoView Must Be Used in Acitivity!");
		}

	}

	/**
	 * Fades the controls out and animates the mini progress bar from where the seek bar track was
	 * to its own place. It does nothing if the controls are not visible.
	 */
	private void hideControlBarWithAnimation() {
		if (mLayoutPlayerControl.getVisibility() == VISIBLE) {
			mHandler.removeMessages(MSG_HIDE_CONTROLER_BAR);

			if (mIsFullscreen) {
				systemUIHide();
			}
			// The hidden seek bar stops reacting to progress changes until a show method attaches
			// the listener again.
			mSeekBarPlayer.setOnSeekBarChangeListener(null);

			mLayoutPlayerControl.setVisibility(GONE);

			Animation animation = new AlphaAnimation(1, 0);
			animation.setDuration(ANIMATION_DURATION);
			mLayoutPlayerControl.startAnimation(animation);

			mProgressLayout.setVisibility(VISIBLE);
			AnimationSet set = new AnimationSet(false);
			// The X scale starts at track width / bottom bar width, widened in full screen by the
			// gap between display and usable screen width; a 600 px track in a 1000 px bar starts
			// at 0.6 and grows to 1.
			float seekBarWidth = mSeekBarPlayer.getWidth() - mSeekBarPlayer.getPaddingLeft() - mSeekBarPlayer.getPaddingRight();
			int width = mLayoutPlayerControlBottom.getWidth();
			int fullscreenWidthDiff = mIsFullscreen ? DisplayUtil.getDisplayScreenWidth(mActivity) - DisplayUtil.getScreenWidth(mActivity) : 0;
			Animation scaleAnimation = new ScaleAnimation(
					seekBarWidth / (width + fullscreenWidthDiff)
					, 1
					, 1
					, 1
			);
			scaleAnimation.setDuration(ANIMATION_DURATION);
			set.addAnimation(scaleAnimation);

			// Horizontal start is the seek bar track's left edge inside the bottom bar; vertical
			// start is half the bottom bar height up, raised further in full screen by the
			// navigation bar height.
			float startX = mLayoutNormalBotton.getLeft() + mSeekBarPlayer.getLeft() + mSeekBarPlayer.getPaddingLeft();
			int bottomOffsetY = -mLayoutPlayerControlBottom.getHeight() / 2;
			int fullscreenHeightDiff = mIsFullscreen ? DisplayUtil.getDisplayScreenHeight(mActivity) - DisplayUtil.getScreenHeight(mActivity) : 0;
			Animation translateAnimation = new TranslateAnimation(
					startX
					, 0
					, bottomOffsetY - fullscreenHeightDiff
					, 0);
			translateAnimation.setDuration(ANIMATION_DURATION);
			set.addAnimation(translateAnimation);

			mProgressLayout.startAnimation(set);
		}
	}

	/**
	 * Fades the controls in, unless playback has errored or the mini bar is forced. It re-attaches
	 * the seek listener, and schedules the auto-hide only while playing.
	 */
	private void showControlBarWithAnimation() {
		Log.d(TAG, "showControlBarWithAnimation");
		if (!mIsPlaybackErrored && !mForceMiniProgress) {
			mHandler.removeMessages(MSG_HIDE_CONTROLER_BAR);

			if (mIsFullscreen) {
				systemUIShow();
			}
			mLayoutPlayerControl.setVisibility(VISIBLE);

			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(ANIMATION_DURATION);
			mLayoutPlayerControl.startAnimation(animation);
			mProgressLayout.setVisibility(GONE);

			mSeekBarPlayer.setOnSeekBarChangeListener(mProgressSeekBarChangeEvent);

			if (isPlaying()) {

				mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLER_BAR,
						HIDE_CONTROLER_BAR_AFTER_TIME);
			}
		}
	}

	/**
	 * Immediate version of the animated show; clearing running animations first keeps a
	 * half-finished fade from overriding the new visibility.
	 */
	public void showControlBar() {
		Log.d(TAG, "showControlBar");
		if (!mIsPlaybackErrored && !mForceMiniProgress) {
			mHandler.removeMessages(MSG_HIDE_CONTROLER_BAR);
			mLayoutPlayerControl.clearAnimation();
			mProgressBarMini.clearAnimation();
			if (mIsFullscreen) {
				systemUIShow();
			}
			mLayoutPlayerControl.setVisibility(VISIBLE);
			mProgressLayout.setVisibility(GONE);

			mSeekBarPlayer.setOnSeekBarChangeListener(mProgressSeekBarChangeEvent);

			if (isPlaying()) {
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLER_BAR,
						HIDE_CONTROLER_BAR_AFTER_TIME);
			}
		}
	}

	/**
	 * Hides the controls with no checks on playback state or the forced-mini flag and cancels any
	 * pending auto-hide.
	 */
	public void hideControlBar() {
		mHandler.removeMessages(MSG_HIDE_CONTROLER_BAR);
		mLayoutPlayerControl.clearAnimation();
		mProgressBarMini.clearAnimation();
		if (mIsFullscreen) {
			systemUIHide();
		}
		mSeekBarPlayer.setOnSeekBarChangeListener(null);

		mLayoutPlayerControl.setVisibility(GONE);
		mProgressLayout.setVisibility(VISIBLE);
	}

	/**
	 * Shows or hides the full-screen-only parts and swaps icons and refresh text size by
	 * mIsFullscreen, then syncs the play icon with isPlaying.
	 */
	private void switchControlBar() {

		if (mIsFullscreen) {

			mLayoutPlayerControlFullScreen.setVisibility(VISIBLE);

			mLayoutVolumeControl.setVisibility(VISIBLE);
			mBtnFullScreen.setBackgroundResource(R.drawable.shrink_icon);

			mVwRefreshSeparator.setVisibility(VISIBLE);
			mTxtVwRefreshTips.setTextSize(16f);
			mBtnRefresh
					.setBackgroundResource(R.drawable.player_fullscreen_refresh);
		} else {
			mLayoutPlayerControlFullScreen.setVisibility(GONE);

			mLayoutVolumeControl.setVisibility(GONE);
			mBtnFullScreen.setBackgroundResource(R.drawable.extend_icon);

			mVwRefreshSeparator.setVisibility(GONE);
			mTxtVwRefreshTips.setTextSize(12f);
			mBtnRefresh.setBackgroundResource(R.drawable.player_refresh);
		}
		if (isPlaying()) {
			buttonChangeToPause();
		} else {
			buttonChangeToPlay();
		}
	}

	/**
	 * Records how long the path took to prepare: video id, source ordinal, the source from
	 * PlayData or "unknown", and cost in seconds (2350 ms becomes 2.35), queued through HLogCache.
	 */
	private void sendVideoInfoLog(String vid, int src, long costMs) {
		if (Math.random() > 1) {
			return;
		}
		HLogReqs.VideoPlayInfo playInfoReq = new HLogReqs.VideoPlayInfo();
		playInfoReq.vid = vid;
		playInfoReq.src = src;
		PlayData playData = PlayerUtils.getPlayData(mVideoId);
		playInfoReq.srcs = playData == null ? "unknown" : playData
				.getSrc();
		playInfoReq.cost = costMs / 1000f;
		HLogCache.addHLog(playInfoReq);
	}

	/**
	 * Set by forceKeepFullScreen; the full-screen button, tap gestures, completion and the
	 * no-network path check it before toggling the mode.
	 */
	private boolean mScreenModeLock;

	/**
	 * mForceMiniProgress saved on entering full screen and restored on leaving, so the control bar
	 * can be shown while in full screen.
	 */
	private boolean mCacheForce;

	/**
	 * Toggles between inline and full screen. Leaving restores the forced flag, hands brightness
	 * back to the system, clears the window flags, restores the saved sizes and tells the
	 * callback; entering does the reverse.
	 */
	public void changePlayMode() {
		if (mIsFullscreen) {

			setForceMiniProgress(mCacheForce);
			restBrightness();
			hideGestureProgress();

			mIsFullscreen = false;
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
			}

			// Brings back the sizes captured by saveLayoutParams and re-fits the video to them.
			loadLayoutParams();

			if (mCallback != null) {
				mCallback.videoRestoreView();
			}
			// A paused video gets its controls back after leaving full screen; a playing one keeps
			// its current state.
			if (!isPlaying()) {
				showControlBar();
			}

			mScreenType = 0;

		} else {
			mCacheForce = mForceMiniProgress;
			mForceMiniProgress = false;
			// Full screen starts from a fixed brightness of 0.5, and the volume bar is synced with
			// the real stream volume so that gestures start from the right level.
			initBrightness();
			mCurrentVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			mCacheVolume = mCurrentVolume;
			mSeekBarSound.setProgress(mCurrentVolume);



			mIsFullscreen = true;

			// The inline sizes must be captured before fullScreenAdjust enlarges the view,
			// otherwise the full-screen sizes would be restored on exit.
			saveLayoutParams();

			fullScreenAdjust();

			if (mCallback != null) {
				mCallback.videoHideView();
			}
			mActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			// If the mini bar is showing (controls hidden), the window goes fully immersive;
			// otherwise only the layout for a hidden navigation bar is applied.
			if (mProgressLayout.getVisibility() == VISIBLE) {
				mActivity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE);
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
				}
			}

			mScreenType = 1;
		}
		switchControlBar();
	}

	private void saveLayoutParams() {
		if (!mIsSaveParams) {
			mCacheBgWidth = getWidth();
			mcacheBgHeight = getHeight();

			mCacheWidth = mLayoutPlayerContainer.getWidth();
			mCacheHeight = mLayoutPlayerContainer.getHeight();
			mIsSaveParams = true;
		}
	}

	/**
	 * Restores the inline container and frame sizes, re-fits the video, re-applies the poster
	 * matrix, and undoes the control layer size and bottom margin that layoutScaleFullScr set.
	 */
	private void loadLayoutParams() {

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutPlayerContainer
				.getLayoutParams();
		lp.width = mCacheWidth;
		lp.height = mCacheHeight;
		mLayoutPlayerContainer.setLayoutParams(lp);

		videoScaleSmallScr();

		if (mBitmapWidth != 0 && mBitmapHeight != 0) {
			Matrix m = new Matrix();
			m.setTranslate(-(float) mBitmapWidth / 2, -(float) mBitmapHeight / 2);
			m.postScale((float) lp.height / mBitmapHeight,
					(float) lp.height / mBitmapHeight);
			m.postTranslate(lp.width / 2f, lp.height / 2f);
			mImgVwVideoShot.setImageMatrix(m);
		}

		ViewGroup.LayoutParams bg_lp = getLayoutParams();
		bg_lp.width = mCacheBgWidth;
		bg_lp.height = mcacheBgHeight;
		setLayoutParams(bg_lp);

		RelativeLayout.LayoutParams control_lp = (RelativeLayout.LayoutParams) mLayoutPlayerControl
				.getLayoutParams();
		control_lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		control_lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		mLayoutPlayerControl.setLayoutParams(control_lp);

		RelativeLayout.LayoutParams bottom_lp = (RelativeLayout.LayoutParams) mLayoutPlayerControlBottom
				.getLayoutParams();
		bottom_lp.bottomMargin = 0;
		mLayoutPlayerControlBottom.setLayoutParams(bottom_lp);

	}

	/**
	 * Closes the soft keyboard, then sizes the frame to the whole display including the navigation
	 * bar, and the control layer to the usable width and full display height.
	 */
	private void layoutScaleFullScr() {

		KeyboardUtils.hideSoftKeyBoard(mActivity);
		ViewGroup.LayoutParams bg_lp = getLayoutParams();
		bg_lp.width = DisplayUtil.getDisplayScreenWidth(mActivity);
		bg_lp.height = DisplayUtil.getDisplayScreenHeight(mActivity);
		setLayoutParams(bg_lp);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutPlayerControl
				.getLayoutParams();
		lp.width = DisplayUtil.getScreenWidth(mActivity);
		lp.height = DisplayUtil.getDisplayScreenHeight(mActivity);
		mLayoutPlayerControl.setLayoutParams(lp);

		RelativeLayout.LayoutParams bottom_lp = (RelativeLayout.LayoutParams) mLayoutPlayerControlBottom
				.getLayoutParams();
		// The bottom margin equals the navigation bar height, so the bottom controls sit above it;
		// a display height of 1920 with a usable height of 1794 gives 126.
		bottom_lp.bottomMargin = DisplayUtil.getDisplayScreenHeight(mActivity) - DisplayUtil.getScreenHeight(mActivity);
		mLayoutPlayerControlBottom.setLayoutParams(bottom_lp);

	}

	/**
	 * Fits the video inside the container while keeping its aspect ratio; at 90 or 270 degrees the
	 * box is measured with width and height swapped and the result is passed back swapped. Nothing
	 * happens until a video size is known.
	 */
	private void videoScaleSmallScr() {
		if (mVideoWidth > 0 && mVideoHeight > 0) {

			mUVideoView.setVideoOrientation(mCurrentRotateDegree.getDegree());

			int mVideoDisplayWidth;
			int mVideoDisplayHeight;
			boolean reverseScreen = mCurrentRotateDegree.isWideHeightSwitched();
			int displayWidth;
			int displayHeight;
			if (reverseScreen) {
				displayWidth = mLayoutPlayerContainer.getHeight();
				displayHeight = mLayoutPlayerContainer.getWidth();
			} else {
				displayWidth = mLayoutPlayerContainer.getWidth();
				displayHeight = mLayoutPlayerContainer.getHeight();
			}
			mVideoDisplayWidth = displayWidth;
			// Width-first fit: a 1280x720 video in a 1000x562 container scales by 0.78125 to
			// 1000x562.
			float mScaleValue = (float) mVideoDisplayWidth / mVideoWidth;
			mVideoDisplayHeight = (int) (mVideoHeight * mScaleValue);


			// Too tall, so fit by height instead: a 720x1280 video in 1000x562 would be 1777 high,
			// so it becomes 316x562.
			if (mVideoDisplayHeight > displayHeight) {

				mVideoDisplayHeight = displayHeight;
				mScaleValue = (float) mVideoDisplayHeight / mVideoHeight;
				mVideoDisplayWidth = (int) (mVideoWidth * mScaleValue);
			}

			if (reverseScreen) {
				mUVideoView.setVideoSize(mVideoDisplayHeight, mVideoDisplayWidth);
				Log.i(TAG, "videoScaleSmallScr >>> " + mVideoDisplayHeight + " x " + mVideoDisplayWidth);
			} else {
				mUVideoView.setVideoSize(mVideoDisplayWidth, mVideoDisplayHeight);
				Log.i(TAG, "videoScaleSmallScr >>> " + mVideoDisplayWidth + "x" + mVideoDisplayHeight);
			}

		}
	}

	/**
	 * Same fitting as videoScaleSmallScr but against the whole display, and the container itself
	 * is resized to the fitted box so that it hugs the video.
	 */
	private void videoScaleFullScr() {

		int mVideoDisplayWidth;
		int mVideoDisplayHeight;

		boolean reverseScreen = mCurrentRotateDegree.isWideHeightSwitched();

		if (mVideoWidth > 0 && mVideoHeight > 0) {

			int displayWidth;
			int displayHeight;
			if (reverseScreen) {
				displayWidth = DisplayUtil.getDisplayScreenHeight(mActivity);
				displayHeight = DisplayUtil.getDisplayScreenWidth(mActivity);
			} else {
				displayWidth = DisplayUtil.getDisplayScreenWidth(mActivity);
				displayHeight = DisplayUtil.getDisplayScreenHeight(mActivity);
			}
			mVideoDisplayWidth = displayWidth;
			float mScaleValue = (float) mVideoDisplayWidth / mVideoWidth;
			mVideoDisplayHeight = (int) (mVideoHeight * mScaleValue);

			if (mVideoDisplayHeight > displayHeight) {

				mVideoDisplayHeight = displayHeight;
				mScaleValue = (float) mVideoDisplayHeight / mVideoHeight;
				mVideoDisplayWidth = (int) (mVideoWidth * mScaleValue);
			}

			Log.d(TAG, "videoScaleFullScr called! width: " + mVideoDisplayWidth + " height: " + mVideoDisplayHeight);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutPlayerContainer
					.getLayoutParams();

			if (reverseScreen) {
				lp.width = mVideoDisplayHeight;
				lp.height = mVideoDisplayWidth;
			} else {
				lp.width = mVideoDisplayWidth;
				lp.height = mVideoDisplayHeight;
			}
			mLayoutPlayerContainer.setLayoutParams(lp);

			mUVideoView.setVideoSize(lp.width, lp.height);
			Log.i(TAG, "videoScaleFullScr >>> " + lp.width + "x" + lp.height);
		}
	}

	/**
	 * Redraws the poster for the current rotation: centre at origin, rotate, scale uniformly (by
	 * container height at 90 or 270 degrees, by container width otherwise, both divided by the
	 * bitmap height), then move to the container centre.
	 */
	private void rotateShotImage() {
		if (mBitmapWidth != 0 && mBitmapHeight != 0) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutPlayerContainer
					.getLayoutParams();
			float layoutWidth = lp.width;
			float layoutHeight = lp.height;
			Matrix m = new Matrix();
			m.setTranslate(-mBitmapWidth / 2, -mBitmapHeight / 2);
			m.postRotate(mCurrentRotateDegree.getDegree());
			if (mCurrentRotateDegree.isWideHeightSwitched()) {
				m.postScale((float) layoutHeight / mBitmapHeight,
						(float) layoutHeight / mBitmapHeight);
			} else {
				m.postScale((float) layoutWidth / mBitmapHeight,
						(float) layoutWidth / mBitmapHeight);
			}
			m.postTranslate(layoutWidth / 2, layoutHeight / 2);

			mImgVwVideoShot.setImageMatrix(m);
		}
	}

	/**
	 * Resets the bar and blocks touches on it; a listener that returns true consumes every touch,
	 * so the bar cannot be dragged until setVideoPath, start or resume removes it.
	 */
	private void initMediaPlayerProgress() {
		mSeekBarPlayer.setProgress(0);
		mSeekBarPlayer.setOnSeekBarChangeListener(mProgressSeekBarChangeEvent);
		mSeekBarPlayer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
	}

	/**
	 * The volume bar range becomes 0..stream maximum. Setting progress after the listener is
	 * attached writes the same volume back to the stream and sets the mute icon.
	 */
	private void initMediaPlayerVolume() {
		mAudioManager = (AudioManager) mActivity
				.getSystemService(Context.AUDIO_SERVICE);
		mSoundMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mCurrentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mSeekBarSound.setMax(mSoundMax);
		mSeekBarSound.setOnSeekBarChangeListener(mSoundSeekBarChangeEvent);
		mSeekBarSound.setProgress(mCurrentVolume);
	}

	private void buttonChangeToPlay() {
		mBtnPlay.setBackgroundResource(R.drawable.player_play);
	}

	private void buttonChangeToPause() {
		mBtnPlay.setBackgroundResource(R.drawable.player_pause);
	}

	/**
	 * Rounds up to whole seconds before formatting, so 1001 ms shows as 2 seconds and 0 ms as 0.
	 */
	public void setVideoTime(int msec, TextView mTime) {
		mTime.setText(PlayerUtils.formatTime((int) Math.ceil(msec / 1000f)));
	}

	private void keepScreenOn() {

		mActivity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void keepScreenOff() {
		mActivity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Starts a new source: records the start time for the load-time log, classifies the path as
	 * local or network, attaches the private listeners and resets the flags so that the prepared
	 * callback auto-starts. path must be non-null because it is upper-cased first.
	 */
	public void setVideoPath(String path) {
		mStartPlayTime = System.currentTimeMillis();

		String uPath = path.toUpperCase();
		if (!uPath.startsWith("#PLSEXTM3U") && !uPath.startsWith("HTTP:")) {
			mNeedNetwork = false;
		}
		keepScreenOn();
		showLoading();
		mUVideoView.setOnPreparedListener(mPreparedListener);
		mUVideoView.setOnErrorListener(mErrorListener);
		mUVideoView.setOnCompletionListener(mCompletionListener);
		mUVideoView.setOnVideoSizeChangedListener(mVideoSizeChangedListener);


		mTxtVwVideoName.setText(mVideoName);
		mSeekBarPlayer.setProgress(0);


		mAutoPlayPrepared = true;
		mIsPlaybackPrepared = false;
		mIsPlaybackCompleted = false;
		mIsPlaybackErrored = false;
		mUVideoView.setVideoPath(path);

		// The pause icon is shown ahead of preparation; error or completion puts the play icon
		// back.
		buttonChangeToPause();
		mSeekBarPlayer.setOnTouchListener(null);
	}

	public boolean isPreparing() {
		return mUVideoView.isPreparing();
	}

	public int getVideoWidth() {
		return mUVideoView.getVideoWidth();
	}

	public int getVideoHeight() {
		return mUVideoView.getVideoHeight();
	}

	/**
	 * Runs once the inner player is ready: writes the load-time log once, calls the outer listener
	 * before any start, then starts if the auto-play flag is set and, for a BaseVideoActivity,
	 * only while that Activity reports being resumed.
	 */
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

		public void onPrepared(MediaPlayer mp) {
			if (mStartPlayTime > 0) {
				sendVideoInfoLog(mVideoId, mSrcType.ordinal(),
						System.currentTimeMillis() - mStartPlayTime);
			}
			mStartPlayTime = -1;

			mIsPlaybackPrepared = true;

			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}

			mTimeforPrepared = System.currentTimeMillis();



			if (mAutoPlayPrepared) {
				if (mActivity instanceof BaseVideoActivity) {
					if (((BaseVideoActivity) mActivity).isOnResume()) {
						start();
					}
				} else {
					start();
				}

			} else {
				// Without auto-play, the spinner is taken down and the video waits for a tap.
				hideLoading();
			}

			try {
				int duration = mUVideoView.getDuration();
				// A preset duration is kept unless it is 0 or twice it exceeds the player's
				// figure. Preset 120000 with a player duration of 200000 gives 240000 > 200000, so
				// 200000 is used; with 300000 the preset 120000 stays.
				if (mPlayTimeMax == 0
						|| mPlayTimeMax << 1 > duration) {
					mPlayTimeMax = duration;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			setVideoTime(mPlayTimeMax, mTotalTime);

			mSeekbarMax = mSeekBarPlayer.getMax();
		}
	};

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	/**
	 * Handles playback errors. Past 95% of the duration (190000 ms of 200000) the error is treated
	 * as completion; otherwise playback is torn down and the view shows its error state.
	 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		public boolean onError(MediaPlayer mp, int what, int extra) {

			if (!mIsPlaybackCompleted) {
				if (mCurrentTime >= mPlayTimeMax * 0.95) {
					mIsPlaybackPrepared = false;
					mCompletionListener.onCompletion(mp);
				} else {
					if (NetWorkUtils.hasInternet()) {

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("code", String.valueOf(what));



						map.put("vid", mVideoId);



					}

					// Stops polling and detaches the source before the flags change, so no poll
					// runs against a cleared player.
					keepScreenOff();
					stopTask();
					mUVideoView.setVideoURI(null);

					mIsPlaybackErrored = true;
					mIsPlaybackPrepared = false;
					mIsPlaybackCompleted = false;
					mAutoPlayPrepared = false;


					// The refresh prompt, which removes the surface and rewires the buttons, is
					// shown only for network sources.
					if(mNeedNetwork) {
						setErrorListener(R.string.player_error);
					}
					hideLoading();
					buttonChangeToPlay();
					hideControlBar();

					// Blocks the seek bar and sends it a synthetic ACTION_CANCEL so that any drag
					// in progress ends before the bars are zeroed.
					mSeekBarPlayer.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					MotionEvent mEvent = MotionEvent.obtain(0, 0,
							MotionEvent.ACTION_CANCEL, 0, 0, 0);
					mSeekBarPlayer.onTouchEvent(mEvent);
					mEvent.recycle();

					mSeekBarPlayer.setProgress(0);
					mProgressBarMini.setProgress(0);

					mTxtVwCurrentTimes.setText(R.string.current_time_null);

					if (mOnErrorListener != null) {
						mOnErrorListener.onError(mp, what, extra);
					}
				}
			}
			return true;

		}
	};

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	/**
	 * Marks completion and clears auto-play, calls the outer listener, stops polling, leaves full
	 * screen unless locked, and shows the controls with zeroed, touch-blocked bars.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			mIsPlaybackCompleted = true;
			mAutoPlayPrepared = false;

			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}


			stopTask();
			if (!mScreenModeLock & mIsFullscreen) {
				changePlayMode();
			}
			keepScreenOff();
			buttonChangeToPlay();
			showControlBar();
			hideLoading();
			mSeekBarPlayer.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// A synthetic cancel ends any drag still held on the seek bar before its progress is
			// reset.
			MotionEvent mEvent = MotionEvent.obtain(0, 0,
					MotionEvent.ACTION_CANCEL, 0, 0, 0);
			mSeekBarPlayer.onTouchEvent(mEvent);
			mEvent.recycle();
			mSeekBarPlayer.setProgress(0);
			mProgressBarMini.setProgress(0);

			mTxtVwCurrentTimes.setText(R.string.current_time_null);
		}
	};

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		// Zero sizes are ignored. In full screen the video is re-fitted with the current rotation,
		// inline it is fitted to the container, and then the outer listener is called.
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if (width != 0 && height != 0) {
				mVideoWidth = width;
				mVideoHeight = height;
				if (mIsFullscreen) {
					rotateVideoView(mCurrentRotateDegree);
				} else {
					videoScaleSmallScr();
				}

				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width,
							height);
				}
			}
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mSeekBarPlayer.setSecondaryProgress(percent);
			mProgressBarMini.setSecondaryProgress(percent);
		}
	};



	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
		mOnVideoSizeChangedListener = l;
	}

	/**
	 * Starts the inner player, hides the poster and tips, shows the pause icon and keeps the
	 * screen on. Polling starts only once prepared, so a start during preparation leaves it to the
	 * prepared listener's own start call.
	 */
	public void start() {
		try {
			mUVideoView.start();
			showConfigTips(false);
			buttonChangeToPause();
			keepScreenOn();
			// The shorter first delay applies when the auto-play flag was already set before this
			// call.
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLER_BAR,
					mAutoPlayPrepared ? HIDE_CONTROLER_BAR_AFTER_TIME_FIRST
							: HIDE_CONTROLER_BAR_AFTER_TIME);
			if (mIsPlaybackPrepared) {
				startTask();
				if (!mIsLive) {

				}
			}
			mSeekBarPlayer.setOnTouchListener(null);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// Set even when the inner start threw, so later taps treat the player as not finished.
		mIsPlaybackCompleted = false;
		mAutoPlayPrepared = true;
	}

	/**
	 * Stops polling first so that no poll sees the paused position as a stall, then shows the play
	 * icon and controls; the controls stay up because auto-hide only happens while playing.
	 */
	public void pause() {
		stopTask();
		try {
			mUVideoView.pause();
			buttonChangeToPlay();
			keepScreenOff();
			hideLoading();
			showControlBar();

			mLayoutRotate.setVisibility(INVISIBLE);


		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void suspend() {
		mUVideoView.suspend();
		buttonChangeToPlay();
		keepScreenOff();
	}

	/**
	 * Asks the inner view to resume with the same flag reset as setVideoPath, so the prepared
	 * callback starts playback again.
	 */
	public void resume() {
		keepScreenOn();
		showLoading();
		mAutoPlayPrepared = true;
		mIsPlaybackPrepared = false;
		mIsPlaybackCompleted = false;
		mIsPlaybackErrored = false;
		mUVideoView.resume();
		buttonChangeToPause();
		mSeekBarPlayer.setOnTouchListener(null);
	}

	/**
	 * Puts the UI into the stopped state with the poster and tips before stopping the inner
	 * player; a failing stop is only logged.
	 */
	public void stopPlayback() {
		buttonChangeToPlay();
		keepScreenOff();
		hideLoading();
		showControlBar();
		showConfigTips(true);
		try {
			mUVideoView.stopPlayback();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the known or preset duration and asks the inner player only while it is 0.
	 */
	public int getDuration() {
		return mPlayTimeMax > 0 ? mPlayTimeMax : mUVideoView.getDuration();
	}

	public int getCurrentPosition() {
		return mIsLive ? mUVideoView.getHLSCurrentPosition() : mUVideoView
				.getCurrentPosition();
	}

	public boolean isPlaying() {
		return mUVideoView.isPlaying();
	}

	public int getBufferPercentage() {
		return mUVideoView.getBufferPercentage();
	}

	public boolean canPause() {
		return mUVideoView.canPause();
	}

	public boolean canSeekBackward() {
		return mUVideoView.canSeekBackward();
	}

	public boolean canSeekForward() {
		return mUVideoView.canSeekForward();
	}

	public void fullScreenAdjust() {
		layoutScaleFullScr();
		videoScaleFullScr();
	}

	public boolean isFullScreen() {
		return mIsFullscreen;
	}


	public void setVideoViewCallback(VideoViewCallback callback) {
		mCallback = callback;
	}

	/**
	 * First message after 100 ms, then every 500 ms. The timer thread only posts messages; all
	 * view work happens in mHandler on the main thread.
	 */
	private void startTask() {
		if (mTimer == null && mTimerTask == null) {
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = MSG_UPDATE_ALL_INFORMATION;
					mHandler.sendMessage(message);
				}
			};

			mTimer.schedule(mTimerTask, 100, 500);
		}
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so both references are dropped and startTask
	 * builds new ones.
	 */
	private void stopTask() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * When asked, locks the Activity orientation from the video aspect: wider than tall gives
	 * landscape, anything else (square included) gives portrait.
	 */
	public void detectOrientation(boolean isFlat) {
		if (isFlat) {
			if (mVideoWidth > mVideoHeight) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

	}

	public void setTitleString(String title) {
		mTxtVwVideoName.setText(title);
	}

	/**
	 * Presets the duration and its text; the prepared listener may later replace it by the rule
	 * noted there.
	 */
	public void setDurationText(int duration) {
		mPlayTimeMax = duration;
		setVideoTime(mPlayTimeMax, mTotalTime);
	}

	public boolean performClickforPlay() {
		return performClickforPlay(mScreenType);
	}

	/**
	 * Simulates a tap on the play button (type 0) or the full-screen button (type 1) with click
	 * sound off; any other type clicks nothing, but the pause icon is still shown.
	 */
	public boolean performClickforPlay(int screenType) {
		boolean result = false;
		switch (screenType) {
		case 0:
			mLayoutPlayButton.setSoundEffectsEnabled(false);
			result = mLayoutPlayButton.performClick();
			mLayoutPlayButton.setSoundEffectsEnabled(true);
			break;
		case 1:
			mLayoutFullscreenButton.setSoundEffectsEnabled(false);
			result = mLayoutFullscreenButton.performClick();
			mLayoutFullscreenButton.setSoundEffectsEnabled(true);
			break;
		}
		buttonChangeToPause();
		return result;
	}

	/**
	 * Steps the volume by one unit within 0..mSoundMax and shows the controls. The bar's listener
	 * then sets the stream volume and the mute state, so stepping down to 0 shows muted.
	 */
	public void changeMediaPlayerVolume(int keyCode) {
		showControlBar();
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mCurrentVolume < mSoundMax) {
				mCurrentVolume = mCurrentVolume + 1;
			}
			if (mIsVolumeMute) {
				mIsVolumeMute = false;
				mImgVwVolumeStatus.setBackgroundResource(R.drawable.volume_on);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mCurrentVolume > 0) {
				mCurrentVolume = mCurrentVolume - 1;
			}
		}
		mSeekBarSound.setProgress(mCurrentVolume);
	}

	public void clearVideoURI() {
		mUVideoView.setVideoURI(null);
		mIsPlaybackPrepared = false;
		mSeekBarPlayer.setProgress(0);
		mProgressBarMini.setProgress(0);
		mTxtVwCurrentTimes.setText(R.string.current_time_null);
	}

	/**
	 * Re-adds the surface that setErrorListener removed, at index 0 so it stays beneath the
	 * overlays, and clears the playback flags so the next play tap prepares again.
	 */
	public void refreshUView() {

		if (mLayoutPlayerContainer != null && mUVideoView != null
				&& mLayoutPlayerContainer.indexOfChild(mUVideoView) == -1) {

			mLayoutPlayerContainer.addView(mUVideoView, 0);
		}

		mIsPlaybackCompleted = false;
		mIsPlaybackErrored = false;
		mIsPlaybackPrepared = false;

		if (!isPlaying()) {
			showControlBar();
		}
	}

	/**
	 * Chooses the tap wiring from a state code: 0, 2 and 3 give normal handling, 1 a failure
	 * toast, 4 a blocked toast, and any other code disables taps. While errored, the refresh
	 * wiring is left in place.
	 */
	public void initButtonListener(int state) {
		if (!mIsPlaybackErrored) {
			switch (state) {
			case 0:
			case 2:
			case 3:
				setNormalListener();
				break;
			case 1:
				setFailedListener();
				break;
			case 4:
				setShieldedListener();
				break;
			default:
				clearOnclickListener();
				break;
			}
		}
	}

	public boolean checkPlayerState() {

		return mIsPlaybackPrepared&&!mIsPlaybackCompleted;
	}

	/**
	 * Central tap handler for the mute button, the player area, rotate, play and full-screen
	 * buttons; nothing runs while the view is disabled.
	 */
	@Override
	public void onClick(View v) {
		if (!isEnabled())
			return;

		switch (v.getId()) {
		case R.id.layoutSound:
			mHandler.removeMessages(MSG_HIDE_CONTROLER_BAR);
			// Muting saves the current level and drives the bar to 0; unmuting drives it back to
			// the saved level. The bar listener applies both to the stream.
			if (mIsVolumeMute) {
				mIsVolumeMute = false;
				mSeekBarSound.setProgress(mCacheVolume);
				mImgVwVolumeStatus
						.setBackgroundResource(R.drawable.volume_on);
			} else {
				mIsVolumeMute = true;
				mCacheVolume = mCurrentVolume;
				mSeekBarSound.setProgress(0);
				mImgVwVolumeStatus
						.setBackgroundResource(R.drawable.volume_off);
			}
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLER_BAR,
					HIDE_CONTROLER_BAR_AFTER_TIME);
			break;
		case R.id.layoutPlayerPart:
			// A tap on the picture while paused or forced-mini acts as the play button; otherwise
			// it toggles the controls. An INVISIBLE overlay matches neither case.
			if (!isPlaying() || mForceMiniProgress) {
				mLayoutPlayButton.performClick();
			} else {
				switch (mLayoutPlayerControl.getVisibility()) {
				case VISIBLE:
					hideControlBarWithAnimation();
					break;
				case GONE:
					showControlBarWithAnimation();
					break;
				}
			}
			break;
		case R.id.layoutRotate:
			mHandler.removeMessages(MSG_HIDE_CONTROLER_BAR);
			rotateVideoView(mCurrentRotateDegree.rotateRight());
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLER_BAR,
					HIDE_CONTROLER_BAR_AFTER_TIME);
			break;
		case R.id.layoutPlayButton:
			bindActivity();

			mLayoutConfigTips.setVisibility(GONE);
			// Local sources just toggle between play and pause. Clearing auto-play after a manual
			// pause keeps a later prepare from restarting playback.
			if (!mNeedNetwork) {
				if (isPlaying()) {
					pause();
					mAutoPlayPrepared = false;
				} else {
					start();
				}
				break;
			} else {

				// Network sources need a callback that approves the tap; without a callback
				// nothing happens.
				if (mCallback != null) {
					if (mCallback.videoPlayClick()) {
						if (isPlaying()) {
							// Pause taps within 200 ms of prepare are ignored. Live streams are
							// stopped instead of paused.
							if(System.currentTimeMillis() > (mTimeforPrepared+200)){
								if(mIsLive){
									stopPlayback();
								}else{
									pause();
								}
								mAutoPlayPrepared = false;
							}
						} else {
							if (!NetWorkUtils.hasInternet()) {
								ToastUtils.show(R.string.none_network);
								if (mIsFullscreen && !mScreenModeLock) {
									changePlayMode();
								}
							} else if (NetWorkUtils.isWifi() || mPlayCellular) {
								// Picks the cheapest way back to playing: continue from a
								// position, start a preparing player, start a prepared one that
								// still has a player, resume a released one, or fetch a play URL
								// and begin from scratch.
								if (getCurrentPosition() > 0) {
									start();
								} else if (isPreparing()) {
									start();
									showLoading();
								} else if (mIsPlaybackPrepared
										&& !mIsPlaybackCompleted
										&& !mUVideoView.checkMediaplayerIsNull()) {
									start();
								} else if (mIsPlaybackPrepared) {
									resume();
								} else {
									String url = PlayerUtils
											.getPlayUrl(mVideoId);
									PlayData playData = PlayerUtils.getPlayData(mVideoId);
									if (playData != null) {
										setDurationText(playData.getDurationMills());
									}
									Log.d(TAG, "UPlayer URL->" + url);
									if (url != null) {
										setVideoPath(url);
									}
								}
							} else {
								// Marks cellular play as allowed and clicks the same view again,
								// so the second pass takes the play branch.
								showCellularDialog(v);
							}
						}
					} else {
						// Remembers that the inline play button was the request, so
						// performClickforPlay() can repeat it later.
						mScreenType = 0;

					}
				}
			}

			break;

		// Leaves full screen directly; entering it first starts or prepares playback by the same
		// cascade as the play button, then switches mode. Without internet it stays inline.
		case R.id.layoutFullscreenButton:
			bindActivity();

			if (!mScreenModeLock) {
				if (mIsFullscreen) {
					changePlayMode();
				} else {
					if (!mNeedNetwork) {
						if(!isPlaying()){
							start();
						}
						changePlayMode();
						break;
					}

					if (mCallback != null) {
						if (mCallback.videoPlayClick()) {
							if (!NetWorkUtils.hasInternet()) {
								ToastUtils.show(R.string.none_network);
							} else if (NetWorkUtils.isWifi()
									|| mPlayCellular) {

								if (!isPlaying()) {
									if (getCurrentPosition() > 0) {
										start();
									} else if (isPreparing()) {
										start();
										showLoading();
									} else if (mIsPlaybackPrepared
											&& !mIsPlaybackCompleted
											&& !mUVideoView.checkMediaplayerIsNull()) {
										start();
									} else if (mIsPlaybackPrepared) {
										resume();
									} else {
										String url = PlayerUtils
												.getPlayUrl(mVideoId);
										Log.d(TAG, "UPlayer URL->" + url);
										if (url != null) {
											setVideoPath(url);
										}
									}
								}

								changePlayMode();

							} else {
								showCellularDialog(v);
							}
						} else {
							mScreenType = 1;

						}
					}
				}

			}

			break;
		}
	}

	private String mImageURL;

	/**
	 * Loads the poster and sizes both the container and this view from the image aspect,
	 * defaulting to 4:3 when either size is 0. This view's layout params are cast to
	 * RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
	 */
	public void setImageShot(String image_URL, int width, int height, int FIXED_HEIGHT) {
		if (!TextUtils.isEmpty(image_URL)) {
			int image_width = (width != 0 && height != 0) ? width : 4;
			int image_height = (width != 0 && height != 0) ? height : 3;

			showConfigTips(true);
			ImageDisplayHelper.displayImage(image_URL, mImgVwVideoShot,
					ImageDisplayHelper.EImageType.TYPE_VIDEO_BIG_16_9, mImageListener, null);
			mImageURL = image_URL;


			// Landscape fills the screen width minus 12 dp per side: a 1080 px screen at 3x
			// density gives 1008 px, and 16:9 gives a height of 567.
			if (image_width > image_height) {
				float scale = (float) image_height / image_width;
				RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) mLayoutPlayerContainer
						.getLayoutParams();
				paras.width = DisplayUtil.getScreenWidth()
						- DisplayUtil.dip2px(12) * 2;
				paras.height = (int) (paras.width * scale);

				mLayoutPlayerContainer.setLayoutParams(paras);

				RelativeLayout.LayoutParams paras_bg = (RelativeLayout.LayoutParams) getLayoutParams();
				paras_bg.width = DisplayUtil.getScreenWidth()
						- DisplayUtil.dip2px(12) * 2;
				paras_bg.height = (int) (paras_bg.width * scale);

				setLayoutParams(paras_bg);
			} else {
				// Portrait or square starts from FIXED_HEIGHT and derives the width (9:16 at 600
				// gives 337); a width beyond the margined screen width is capped there and the
				// height recomputed.
				float scale = (float) image_height / image_width;
				RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) mLayoutPlayerContainer
						.getLayoutParams();

				paras.height = FIXED_HEIGHT;
				paras.width = (int) (paras.height / scale);

				if (paras.width > DisplayUtil.getScreenWidth()
						- DisplayUtil.dip2px(12) * 2) {
					paras.width = DisplayUtil.getScreenWidth()
							- DisplayUtil.dip2px(12) * 2;
					paras.height = (int) (paras.width * scale);
				}

				mLayoutPlayerContainer.setLayoutParams(paras);

				RelativeLayout.LayoutParams paras_bg = (RelativeLayout.LayoutParams) getLayoutParams();
				paras_bg.height = FIXED_HEIGHT;
				paras_bg.width = (int) (paras_bg.height / scale);
				if (paras_bg.width > DisplayUtil.getScreenWidth()
						- DisplayUtil.dip2px(12) * 2) {
					paras_bg.width = DisplayUtil.getScreenWidth()
							- DisplayUtil.dip2px(12) * 2;
					paras_bg.height = (int) (paras_bg.width * scale);
				}

				setLayoutParams(paras_bg);
			}
		}
	}

	public void showImageView() {
		mImgVwVideoShot.setVisibility(VISIBLE);
	}

	/**
	 * Stores the new rotation, tells the inner view, re-fits to the display and redraws the poster
	 * to match.
	 */
	private void rotateVideoView(RotateDegree degree) {
		mCurrentRotateDegree = degree;
		mUVideoView.setVideoOrientation(mCurrentRotateDegree.getDegree());
		videoScaleFullScr();
		rotateShotImage();
	}

	private GestureDetector mGestureDetector;

	/**
	 * Recognises taps on the player area; only single-tap-up, single-tap-confirmed and double-tap
	 * do anything.
	 */
	private void initGestureDetector() {
		mGestureDetector = new GestureDetector(mActivity, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap within the double-tap timeout after the system bars reappeared cancels the
				// delayed control show queued by the system UI listener.
				long timeSpan = System.currentTimeMillis() - mSystemUiVisibilityChangeTimestamp;
				if (timeSpan < DOUBLE_TAP_TIMEOUT) {
					mHandler.removeMessages(MSG_SHOW_CONTROLER_BAR);
				}
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}
		});
		mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Within twice the double-tap timeout of the bars reappearing, and when not
				// locked, a single tap toggles full screen; otherwise it counts as a tap on the
				// picture.
				long timeSpan = System.currentTimeMillis() - mSystemUiVisibilityChangeTimestamp;
				if (!mScreenModeLock && timeSpan < DOUBLE_TAP_TIMEOUT * 2) {
					mLayoutFullscreenButton.performClick();
				} else {
					mLayoutPlayerPart.performClick();
				}
				Log.d(TAG, "gesture detector onSingleTapConfirmed" + e);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap always clicks the full-screen button; that button's current
				// listener decides what happens.
				mLayoutFullscreenButton.performClick();
				Log.d(TAG, "gesture detector onDoubleTap" + e);
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
		});
	}

	/**
	 * Finger distance when the second finger went down, and when a finger last lifted during a
	 * pinch.
	 */
	private float initDistance = 0;

	private float currentDistance = 0;

	/**
	 * INIT until a drag direction is chosen, and set back to INIT on every up or cancel.
	 */
	private TouchMode mTouchMode = TouchMode.INIT;

	private enum TouchMode {
		INIT, VOLUME, BRIGHTNESS, SEEK, ZOOM, ROTATE
	}



	/**
	 * Lets the gesture detector handle taps first; only events it does not consume run the drag,
	 * pinch and rotate logic below. Every path returns true, so this listener keeps the touch
	 * stream.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(mGestureDetector.onTouchEvent(event)) {
			Log.d(TAG, "gesture detector" + event);

		} else {
			Log.d(TAG, "not gesture detector" + event);

			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Remembers where the finger went down; getTouchMode measures the drag direction
				// from here.
				downEvent.setLocation(event.getX(), event.getY());
				return true;

			case MotionEvent.ACTION_UP:
				switch (mTouchMode) {
					case VOLUME:
						if (mIsFullscreen) {
							setVolume(downEvent, event);
						}
						break;
					case BRIGHTNESS:
						if (mIsFullscreen) {
							setScreenBrightness(downEvent, event);
						}
						break;
					case ZOOM:
						if (mIsFullscreen) {
							// In full screen, pinching in by more than 120 dp leaves; inline,
							// spreading by more than 120 dp enters.
							if (initDistance - currentDistance > DISTANCE_TO_CHANGE_PLAY_MODE) {
								mLayoutFullscreenButton.performClick();
							}
							break;
						} else {
							if (currentDistance - initDistance > DISTANCE_TO_CHANGE_PLAY_MODE) {
								mLayoutFullscreenButton.performClick();
							}
						}
						break;
					case SEEK:
						// The seek is only performed on lift; moves only update the preview.
						seekTo(downEvent, event, true);
						break;
				}
				// Falls through to the cancel case, which also resets the mode and hides the
				// gesture bar.
				downEvent.setLocation(-1, -1); // fall through
			case MotionEvent.ACTION_CANCEL:
				downEvent.setLocation(-1, -1);
				mTouchMode = TouchMode.INIT;
				hideGestureProgress();
				return true;

			case MotionEvent.ACTION_POINTER_DOWN:
				// A third finger in full screen switches to rotate mode and records the starting x
				// of all three pointers.
				if (mIsFullscreen && event.getPointerCount() == 3 && (mTouchMode == TouchMode.INIT
						|| mTouchMode == TouchMode.ZOOM || mTouchMode == TouchMode.ROTATE)) {
					mTouchMode = TouchMode.ROTATE;
					for (int i = 0; i < pointsX.length; i++) {
						pointsX[i] = event.getX(i);
					}
				}
				// A second finger from INIT, or any further finger in zoom mode, starts or
				// restarts pinch measurement.
				if (mTouchMode == TouchMode.INIT || mTouchMode == TouchMode.ZOOM) {
					mTouchMode = TouchMode.ZOOM;
					initDistance = calc2PointDistance(event);
					currentDistance = initDistance;
					return true;
				}
				return true;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of three fingers in rotate mode judges the swipe; breaking here
				// continues to the mode switch below.
				if (event.getPointerCount() == 3 && mTouchMode == TouchMode.ROTATE && mIsFullscreen) {
					gestureRotate(pointsX, event);
					break;
				}
				if (event.getPointerCount() == 2 && mTouchMode == TouchMode.ZOOM) {
					currentDistance = calc2PointDistance(event);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				break;
			default:
				return true;
			}

			switch (mTouchMode) {
				case VOLUME:
					if (mIsFullscreen) {
						setVolume(downEvent, event);
					}
					break;
				case BRIGHTNESS:
					if (mIsFullscreen) {
						setScreenBrightness(downEvent, event);
					}
					break;
				case SEEK:
					seekTo(downEvent, event, false);
					break;
				case INIT:
					// A drag first has to be classified. Once it has a mode, the baseline is read
					// and the down point moves to the current point, so the 16 dp dead zone does
					// not count toward the change.
					if ((mTouchMode = getTouchMode(downEvent, event)) != TouchMode.INIT) {
						switch (mTouchMode) {
							case VOLUME:
								if (mIsFullscreen) {
									getVolume();
								}
								break;
							case BRIGHTNESS:
								if (mIsFullscreen) {
									getScreenBrightness();
								}
								break;
							case SEEK:
								getPlayPosition();
								break;
						}
						downEvent.setLocation(event.getX(), event.getY());
					}
					break;
			}

		}
		return true;
	}

	/**
	 * Straight-line distance between the first two pointers, 0 with fewer than two; offsets of 3
	 * and 4 px give 5.
	 */
	private float calc2PointDistance(MotionEvent event) {
		if (event.getPointerCount() < 2) return 0;
		float deltaX = (event.getX(0) - event.getX(1));
		float deltaY = (event.getY(0) - event.getY(1));
		float moveDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		return moveDistance;
	}

	/**
	 * Shows the error state: the surface is removed (refreshUView and reset put it back), taps are
	 * disabled except the full-screen button, and the refresh button is wired to
	 * errorClickListener. An unknown string id falls back to the generic error text.
	 */
	public void setErrorListener(int stringID) {
		Log.d(TAG, "setErrorListener");
		mLayoutPlayerContainer.removeView(mUVideoView);
		mIsPlaybackErrored = true;
		mImgVwVideoShot.setVisibility(GONE);
		mLayoutPlayerPart.setOnTouchListener(null);
		mLayoutPlayerPart.setOnClickListener(null);
		mLayoutPlayButton.setOnClickListener(null);
		mLayoutFullscreenButton.setOnClickListener(errorClickListener);

		try {
			mTxtVwRefreshTips
					.setText(stringID);
		} catch (Resources.NotFoundException e) {
			mTxtVwRefreshTips.setText(R.string.player_error);
		}

		mLayoutRefreshButton.setVisibility(VISIBLE);
		mBtnRefresh.setOnClickListener(errorClickListener);
	}

	/**
	 * Replaces tap handling with a blocked-playback toast and removes the gesture listener.
	 */
	private void setShieldedListener() {
		Log.d(TAG, "setShieldedListener");
		mLayoutPlayerPart.setOnTouchListener(null);
		mLayoutPlayerPart.setOnClickListener(shieldedListener);
		mLayoutPlayButton.setOnClickListener(shieldedListener);
		mLayoutFullscreenButton.setOnClickListener(shieldedListener);
	}

	/**
	 * Replaces tap handling with a failed-playback toast and removes the gesture listener.
	 */
	private void setFailedListener() {
		Log.d(TAG, "setFailedListener");
		mLayoutPlayerPart.setOnTouchListener(null);
		mLayoutPlayerPart.setOnClickListener(failedListener);
		mLayoutPlayButton.setOnClickListener(failedListener);
		mLayoutFullscreenButton.setOnClickListener(failedListener);
	}

	/**
	 * Routes taps and gestures on the player to this view's onClick and onTouch.
	 */
	public void setNormalListener() {
		Log.d(TAG, "setNormalListener");
		mLayoutPlayerPart.setOnTouchListener(this);
		mLayoutPlayerPart.setOnClickListener(this);
		mLayoutPlayButton.setOnClickListener(this);
		mLayoutFullscreenButton.setOnClickListener(this);
		mLayoutRotate.setOnClickListener(this);
		mLayoutSound.setOnClickListener(this);
	}

	/**
	 * Consumes all touches on the player area and drops the button listeners, so taps there do
	 * nothing.
	 */
	private void clearOnclickListener() {
		Log.d(TAG, "clearOnclickListener");
		mLayoutPlayerPart.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		mLayoutPlayerPart.setOnClickListener(null);
		mLayoutPlayButton.setOnClickListener(null);
		mLayoutFullscreenButton.setOnClickListener(null);
	}

	private OnClickListener shieldedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutPlayerPart:
			case R.id.layoutPlayButton:
			case R.id.layoutFullscreenButton:
				ToastUtils.show(R.string.play_shielded_tips);
				break;
			}
		}
	};

	private OnClickListener failedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutPlayerPart:
			case R.id.layoutPlayButton:
			case R.id.layoutFullscreenButton:
				ToastUtils.show(R.string.play_failed_tips);
				break;
			}

		}
	};

	/**
	 * Refresh requires internet for network sources. When allowed, it restores normal wiring, puts
	 * the surface back, hides the prompt and clicks play to start over; the full-screen button in
	 * this state only leaves full screen, unless locked.
	 */
	private OnClickListener errorClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnRefresh:
				if (mNeedNetwork && !NetWorkUtils.hasInternet()) {
					ToastUtils.show(R.string.none_network);
				} else {
					setNormalListener();
					refreshUView();
					mLayoutRefreshButton.setVisibility(GONE);
					mLayoutPlayButton.performClick();
				}
				break;
			case R.id.layoutFullscreenButton:
				if (mIsFullscreen && !mScreenModeLock) {
					changePlayMode();
				}
				break;
			}
		}
	};

	/**
	 * Hides the controls and poster, disables taps, and keeps only the first child of the refresh
	 * layout under an unsupported-system message.
	 */
	public void setNoneSupportListener() {
		hideControlBar();
		mImgVwVideoShot.setVisibility(GONE);
		mLayoutPlayerPart.setOnTouchListener(null);
		mLayoutPlayerPart.setOnClickListener(null);
		mLayoutPlayButton.setOnClickListener(null);
		mLayoutFullscreenButton.setOnClickListener(null);

		mLayoutRefreshButton.setVisibility(VISIBLE);
		int count = ((ViewGroup) mLayoutRefreshButton).getChildCount();
		((ViewGroup) mLayoutRefreshButton).removeViews(1, count - 1);

		mTxtVwRefreshTips.setText(R.string.live_system_unsupported_tips);

	}

	public void setImageShot(String image_URL) {
		if (!TextUtils.isEmpty(image_URL)) {
			mImageURL = image_URL;

			showConfigTips(true);
			ImageDisplayHelper.displayImage(image_URL, mImgVwVideoShot,
					ImageDisplayHelper.EImageType.TYPE_VIDEO_BIG_16_9, mImageListener, null);
		}
	}

	/**
	 * With true, shows the poster and picks a tip: Wi-Fi with auto-play enabled shows none, Wi-Fi
	 * without it shows the auto-play tip, other networks show one of two cellular tips chosen by
	 * the user's no-Wi-Fi flag. Without internet only the text changes and the tip layout keeps
	 * its visibility. False hides both.
	 */
	public void showConfigTips(boolean show) {
		if (show) {
			mImgVwVideoShot.setVisibility(VISIBLE);
			if (NetWorkUtils.hasInternet()) {
				if (NetWorkUtils.isWifi()) {
					if (User.getAutoPlayVideoEnable()) {
						mLayoutConfigTips.setVisibility(GONE);
					} else {
						mTxtVwConfigTips
								.setText(R.string.player_tips_disable_auto_play);
						mLayoutConfigTips.setVisibility(VISIBLE);
					}
				} else {
					if (User.getNoWifiPlayFlag() == UserDefine.ENoWifiPlayFlag.DISABLE
							.ordinal()) {
						mTxtVwConfigTips
								.setText(R.string.player_tips_use_none_wifi);
					} else {
						mTxtVwConfigTips
								.setText(R.string.player_tips_use_none_wifi_w);
					}
					mLayoutConfigTips.setVisibility(VISIBLE);
				}
			} else {
				mTxtVwConfigTips.setText(R.string.player_error);
			}
		} else {
			mImgVwVideoShot.setVisibility(GONE);
			mLayoutConfigTips.setVisibility(GONE);
		}
	}

	/**
	 * Gives this view and the player container the same size in one call.
	 */
	public void setLayoutParams(int width, int height) {
		ViewGroup.LayoutParams paras_bg = getLayoutParams();
		paras_bg.width = width;
		paras_bg.height = height;
		setLayoutParams(paras_bg);

		RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) mLayoutPlayerContainer
				.getLayoutParams();
		paras.width = width;
		paras.height = height;
		mLayoutPlayerContainer.setLayoutParams(paras);
	}

	/**
	 * Passes mIsLive to the inner view and shows either the live bottom bar and loading view, or
	 * the normal time texts and bars.
	 */
	public void setLiveType(String liveType) {
		mIsLive = false;
		mUVideoView.setLiveType(mIsLive);
		if (mIsLive) {
			mTotalTime.setVisibility(View.GONE);
			mProgressBarMini.setVisibility(View.GONE);
			mSeekBarPlayer.setVisibility(View.GONE);
			mLayoutNormalBotton.setVisibility(View.GONE);
			mLayoutLiveBotton.setVisibility(View.VISIBLE);
			mLayoutLiveLoading.setVisibility(VISIBLE);
		} else {
			mTotalTime.setVisibility(View.VISIBLE);
			mProgressBarMini.setVisibility(View.VISIBLE);
			mSeekBarPlayer.setVisibility(View.VISIBLE);
			mLayoutNormalBotton.setVisibility(View.VISIBLE);
			mLayoutLiveBotton.setVisibility(View.GONE);
			mLayoutLiveLoading.setVisibility(GONE);
		}
	}

	public void setAutoPlay(boolean t) {
		mAutoPlayPrepared = t;
	}

	/**
	 * Shows the cellular tip, then hides the tips and poster after 3 seconds through
	 * showConfigTips(false).
	 */
	public void showCellularDialog() {
		mLayoutConfigTips.setVisibility(VISIBLE);
		mTxtVwConfigTips.setText(R.string.player_tips_use_none_wifi_w);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showConfigTips(false);
			}
		}, 3000);
	}

	private void showCellularDialog(View view) {
		mPlayCellular = true;
		view.performClick();
	}

	public void enableCellularPlay() {
		mPlayCellular = true;
	}

	/**
	 * Locks the mode, hides the full-screen button and toggles the mode once; from inline this
	 * enters full screen, and the lock then keeps taps and completion from leaving it.
	 */
	public void forceKeepFullScreen() {
		mScreenModeLock = true;
		mLayoutFullscreenButton.setVisibility(GONE);
		changePlayMode();
	}

	/**
	 * Hides the status bar through the window flag. On newer systems it also hides the navigation
	 * layout and repeats that after 800 ms if the controls are still hidden; on older ones it only
	 * dims the bars.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void systemUIHide() {
		mActivity.getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

			mHandler.sendEmptyMessageDelayed(MSG_HIDE_NAV_BAR, HIDE_NAV_BAR_AFTER_TIME);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void systemUIShow() {
		mActivity.getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	/**
	 * Replays a play-button click only while the auto-play flag is set.
	 */
	public void performClickPlayWithStatusCheck() {
		if (mAutoPlayPrepared) {
			performClickforPlay(0);
		}
	}

	/**
	 * A brightness of -1 means the window follows the system, so the gesture starts from 0.5.
	 */
	private void getScreenBrightness() {
		if (mLocalLayoutParams.screenBrightness == -1) {
			// 有单独而背光未设置背景亮度获取系统中屏幕保持默认背光值
			downBrightness = (float) 0.5;
		} else {
			// 获取当前背景设置
			downBrightness = mLocalLayoutParams.screenBrightness;
		}

		mGestureShowProgress.setProgressDrawable(mActivity.getResources().getDrawable(R.drawable.progress_vertical));
		mGestureShowProgress.setMax(15);
		// Maps 30..255 brightness onto the 0..15 bar: 0.5 gives (127.5 - 30) / 15 = 6.
		mGestureShowProgress.setProgress((int) ((downBrightness * 255 - 30) / 15));
		showGestureProgress();
	}

	private WindowManager.LayoutParams mLocalLayoutParams;

	private Window mLocalWindow;

	/**
	 * Full screen starts at a fixed 0.5 brightness; restBrightness sets -1 to hand control back to
	 * the system when leaving.
	 */
	private void initBrightness() {
		mLocalLayoutParams.screenBrightness = (float) 0.5;
		mLocalWindow.setAttributes(mLocalLayoutParams);
	}

	private void restBrightness() {
		mLocalLayoutParams.screenBrightness = -1;
		mLocalWindow.setAttributes(mLocalLayoutParams);
	}

	private void setScreenBrightness(MotionEvent init, MotionEvent now) {
		// 计算手指滑动距离
		float startY = init.getY(); // 获得初始位置
		float moveY = now.getY(); // 当前手指的位置
		// 获得进度调整幅度
		float percent = startY - moveY; // 变化率
		// 1.相减之后差距很大，需要除以一个数降低变化
		percent = percent / 255;
		// Every 255 px of upward drag adds 1.0, so starting at 0.5 and dragging up 51 px gives
		// 0.7; the result is kept between 30/255 and 1.
		float brightness = downBrightness + percent;
		if (brightness > 1) {
			brightness = 1;
		} else if (brightness < 30 / 255f) { // 设置界面看到的亮度范围为30~255
			brightness = 30 / 255f;
		}
		Log.i(TAG, "setScreenBrightness called!  ==  " + brightness);
		mLocalLayoutParams.screenBrightness = brightness;
		mLocalWindow.setAttributes(mLocalLayoutParams);
		mGestureShowProgress.setProgress((int) ((brightness * 255 - 30) / 15));
	}

	private int downVolume;

	/**
	 * Records the level at the start of a vertical volume drag and shows the gesture bar scaled to
	 * the stream maximum.
	 */
	private void getVolume() {
		downVolume = mCurrentVolume;

		mGestureShowProgress.setProgressDrawable(mActivity.getResources().getDrawable(R.drawable.progress_vertical_blue));
		mGestureShowProgress.setMax(mSoundMax);
		mGestureShowProgress.setProgress(mCurrentVolume);
		showGestureProgress();
	}

	private void setVolume(MotionEvent init, MotionEvent now) {

		int moveY = (int) (init.getY() - now.getY()); // 上移为正下移为负
		// Integer division gives one step for each mSoundMax pixels: with a maximum of 15,
		// dragging up 47 px adds 3 steps. The bar listener then sets the stream volume.
		int nowVolume = downVolume + moveY / mSoundMax;
		if (nowVolume > mSoundMax) {
			nowVolume = mSoundMax;
		} else if (nowVolume < 0) {
			nowVolume = 0;
		}

		mSeekBarSound.setProgress(nowVolume);
		mGestureShowProgress.setProgress(nowVolume);
	}

	private int downPosition;

	private void getPlayPosition() {
		downPosition = getCurrentPosition();
	}

	/**
	 * Horizontal drag seeks at 100 ms per pixel from the current position: at 60000 ms, 50 px to
	 * the right previews 65000, kept within 0..duration. Moves only show the preview; the lift
	 * performs the seek. Nothing happens while the duration is 0.
	 */
	private void seekTo(MotionEvent init, MotionEvent now, boolean isUp) {
		int duration = getDuration();
		if (duration != 0) {
			getPlayPosition();
			int position = downPosition
					+ (int) (now.getX() - init.getX())
					* 100;
			if (position > duration) {
				position = duration;
			} else if (position < 0) {
				position = 0;
			}

			showSeekToView(position);
			Log.d(TAG, String.format("%d + %d = %d", downPosition, (int) (now.getX() - init.getX())
					* 100, position) + ", " + isFullScreen() + ", " + isUp);
			if (isUp) {
				seekTo(position);
				hideSeekToView();
			}
			// Each update pushes the preview's auto-hide 500 ms further out.
			removeCallbacks(mHideSeekToViewRunnable);
			postDelayed(mHideSeekToViewRunnable, 500);
		}
	}

	/**
	 * Clearing the animation first stops a running fade-out from hiding the bar that is being
	 * shown.
	 */
	private void showGestureProgress() {
		mGestureShowLayout.clearAnimation();
		mGestureShowLayout.setVisibility(VISIBLE);
	}

	private void hideGestureProgress() {
		if (mGestureShowLayout.getVisibility() == VISIBLE) {
			mGestureShowLayout.clearAnimation();
			mGestureShowLayout.setVisibility(GONE);
			Animation animation = new AlphaAnimation(1, 0);
			animation.setDuration(ANIMATION_DURATION);
			mGestureShowLayout.startAnimation(animation);
		}
	}

	/**
	 * Dead zone of 16 dp: one axis must beat the other by more than this before a drag gets a
	 * mode.
	 */
	private final int detectDist = DisplayUtil.dip2px(16);

	private TouchMode getTouchMode(MotionEvent init, MotionEvent now) {
		TouchMode result = TouchMode.INIT;
		// A down point of -1 means no finger is currently tracked, so no mode can be chosen.
		if (init.getX() == -1 || init.getY() == -1) {
			return result;
		}

		float deltaX = init.getX() - now.getX();
		float deltaY = init.getY() - now.getY();
		// At 2x density the zone is 32 px, so dx 60 with dy 5 (55 > 32) becomes a seek. Vertical
		// drags split by screen half: left is brightness, right is volume.
		if (Math.abs(deltaX) - Math.abs(deltaY) > detectDist) {
			result = TouchMode.SEEK;
		} else if (Math.abs(deltaY) - Math.abs(deltaX) > detectDist) {
			if (init.getX() < DisplayUtil.getScreenWidth(mActivity) / 2) {
				result = TouchMode.BRIGHTNESS;
			} else {
				result = TouchMode.VOLUME;
			}
		} else {
			result = mTouchMode;
		}
		return result;
	}

	/**
	 * Rotates only when all three fingers moved the same way by at least 40 dp: all right turns 90
	 * degrees right, all left turns left, mixed motion does nothing. Returns whether a rotation
	 * happened.
	 */
	private boolean gestureRotate(float[] initX, MotionEvent now) {
		float[] deltaX = new float[initX.length];
		boolean rotateRight = true;
		boolean rotateLeft = true;
		for (int i = 0; i < initX.length; i++) {
			deltaX[i] = now.getX(i) - initX[i];
		}
		for (float x : deltaX) {
			rotateRight = rotateRight && x >= MOVE_DISTANCE;
			rotateLeft = rotateLeft && x <= -MOVE_DISTANCE;
		}
		if (rotateRight) {
			rotateVideoView(mCurrentRotateDegree.rotateRight());
		} else if (rotateLeft) {
			rotateVideoView(mCurrentRotateDegree.rotateLeft());
		}
		return rotateRight || rotateLeft;
	}

	/**
	 * Reused event that holds only the start point of a drag; -1, -1 marks that no drag is being
	 * tracked.
	 */
	private MotionEvent downEvent = MotionEvent.obtain(0
			, 0
			, MotionEvent.ACTION_DOWN
			, -1
			, -1
			, 0);

	/**
	 * Starting x of the three fingers in a rotate gesture.
	 */
	private float[] pointsX = new float[3];

	private final float MOVE_DISTANCE = DisplayUtil.dip2px(40);

	/**
	 * Returns the view to its empty state for a new video: detaches the source, puts the surface
	 * back at index 0 (removed first so it is not added twice), clears ids, times, flags and outer
	 * listeners, stops polling and re-blocks seek-bar touches.
	 */
	public void reset() {
		mUVideoView.setVideoURI(null);
		mLayoutPlayerContainer.removeView(mUVideoView);
		mLayoutPlayerContainer.addView(mUVideoView, 0);
		mLayoutRefreshButton.setVisibility(GONE);

		mVideoId = null;
		mUserId = null;
		mPassword = null;
		mScreenType = 0;


		mCurrentTime = 0;
		mPrevTime = Integer.MIN_VALUE;
		mPlayTimeMax = 0;
		mSeekbarMax = 0;
		mSeekbarCurrent = 0;
		mSeekBarChangeFlag = false;

		mIsPlaybackPrepared = false;
		mIsPlaybackCompleted = false;
		mIsPlaybackErrored = false;
		mAutoPlayPrepared = false;

		mOnPreparedListener = null;
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnVideoSizeChangedListener = null;

		mTxtVwCurrentTimes.setText(R.string.current_time_null);
		mTotalTime.setText(R.string.current_time_null);
		hideLoading();
		buttonChangeToPlay();
		showControlBar();
		stopTask();
		keepScreenOff();
		// Re-runs both setup steps so the seek bar is blocked again and the volume bar matches the
		// current stream level.
		initMediaPlayerProgress();
		initMediaPlayerVolume();
	}

	/**
	 * Hands this view to the hosting BaseVideoActivity before play or full-screen actions; other
	 * Activities are left alone.
	 */
	private void bindActivity() {
		if (mActivity instanceof BaseVideoActivity) {
			((BaseVideoActivity) mActivity).setVideoView(this);
		}
	}

	/**
	 * Forcing the mini bar hides the controls at once, and the show methods then refuse until the
	 * flag is cleared.
	 */
	public void setForceMiniProgress(boolean forceMiniProgress) {
		mForceMiniProgress = forceMiniProgress;
		if (forceMiniProgress) {
			hideControlBar();
		}
	}

	public void seekTo(int msec) {
		mUVideoView.seekTo(msec);
	}
}
