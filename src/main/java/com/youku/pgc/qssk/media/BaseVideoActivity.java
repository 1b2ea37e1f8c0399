/*
 * Base activity for screens that host one FUVideoView and act as its VideoViewCallback. It ties
 * the view to the activity lifecycle, audio focus, the screen-unlock broadcast and screen
 * rotation. setVideoView installs the view together with its completion and size listeners.
 * videoPlayClick either lets playback go ahead or starts a play-URL request through PlayerUtils,
 * and the reply comes back on playHandler, matched by video id. While the activity is resumed, a
 * Timer polls the system auto-rotate setting and enables or disables the orientation listener,
 * whose state (mOrientation, isFlat) drives full-screen rotation.
 */
package com.youku.pgc.qssk.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.qssk.ui.AlertDialogObj;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放器统一activity
 *
 */

public abstract class BaseVideoActivity extends BaseActivity implements VideoViewCallback {
	private final String TAG = getClass().getSimpleName(); 
	/**
	 * Only decides whether checkSystemGravity prints the stack trace when the setting cannot be
	 * read.
	 */
	public boolean DEBUG = false;
	
	protected FUVideoView videoview;
	
	/**
	 * True between onResume and onPause; playHandler checks it so toasts and auto-play happen only
	 * while the activity is in the foreground.
	 */
	protected boolean isOnResume = false;
	private Timer gravityCheckTimer;
	private TimerTask gravityCheckTask;
	/**
	 * On USER_PRESENT (screen unlocked) the view is asked to resume playback, subject to its own
	 * status check; the receiver is registered in onStart and unregistered in onStop, so it only
	 * fires while the activity is visible.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override  
        public void onReceive(Context context, Intent intent) {  
        	if( videoview != null ) {
        		videoview.performClickPlayWithStatusCheck();
        	}
        }  
    };
	
    private IntentFilter filter = new IntentFilter("android.intent.action.USER_PRESENT");
	
    private AudioManager am  ;
    /**
     * Reset for each newly attached view, so only that view's first size report can trigger
     * orientation detection.
     */
    private boolean videoSizeChangeCalled;
	/**
	 * Only a permanent loss abandons focus; a transient loss and a regain leave playback
	 * untouched.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				am.abandonAudioFocus(afChangeListener);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		initOrientationEventListener();
	}

	@Override
	protected void onStart() {
		super.onStart();  
		registerReceiver(receiver, filter); 
	}
	
	/**
	 * Defaults to false; subclasses must set it so that onResume requests audio focus and onPause
	 * abandons it.
	 */
	boolean mIsVideo = false;
	protected void setIsVideo(boolean v) {
		mIsVideo = v;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Gravity polling runs only while resumed; onPause stops it and onResume restarts it.
		startCheckTask();
		isOnResume = true;
		if(mIsVideo){
			am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isOnResume = false;
		stopCheckTask();
		// Besides disabling the listener, this resets mOrientation to -1 and isFlat to true, so
		// the next poll after resume starts from a clean state.
		disableOrientation();

		if (videoview != null)
			videoview.pause();
		if(mIsVideo){
			am.abandonAudioFocus(afChangeListener);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (videoview != null)
			videoview.stopPlayback();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// A full-screen view re-lays itself out for the new configuration, and the configuration
		// is then posted on the default EventBus for any other subscribers.
		if (videoview != null && videoview.isFullScreen()){
			videoview.fullScreenAdjust();
		}
		
		EventBus.getDefault().post(newConfig);
	}
	
	public final boolean isOnResume() {
		return isOnResume;
	}
	
	/**
	 * 设置videoview
	 * 
	 * @param fUVideoView
	 */
	public final void setVideoView(FUVideoView fUVideoView) {
		// Re-setting the same instance does nothing. An old view that still has a parent is
		// removed from it, and one without a parent has its playback stopped.
		if (videoview != fUVideoView) {
			if (videoview != null) {
				ViewGroup group = (ViewGroup) videoview.getParent();
				if ( group != null ) {
					if ( videoview.checkPlayerState() ) {
					}
					group.removeView(videoview);
				} else {
					videoview.stopPlayback();
				}
			}

			videoview = fUVideoView;
			if (videoview != null) {
				videoSizeChangeCalled = false;
				videoview.setVideoViewCallback(this);
				videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer arg0) {
						// When a clip ends, the view is detached, leaving videoview null, so the
						// null-guarded methods here become no-ops until a new view is set.
						setVideoView(null);
					}
				});
				videoview.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
						//当视频尺寸得到系统回调的时候才能去进行转屏处理，否则很难获取到视频的宽度和高度
						if(!videoSizeChangeCalled && videoview.isFullScreen()){
							videoview.detectOrientation(isFlat);
						}
						videoSizeChangeCalled = true;
					}
				});
			}
		}
	}
	
	/**
	 * 停止播放VIDEO的播放
	 */
	public void stopPlay() {
		if (videoview != null) {
			videoview.pause();
		}
	}
	
	protected void showNotWifiDialog(){
		if(videoview != null){
			// The OK button enables cellular playback and re-requests the play URL, with the
			// result delivered to playHandler; Cancel only hides the loading indicator.
			final AlertDialogObj alertObj = new AlertDialogObj();
	        alertObj.Init(BaseVideoActivity.this);
	        alertObj.mContent.setVisibility(View.VISIBLE);
	        alertObj.mEditlayout.setVisibility(View.GONE);
	        alertObj.mTitle.setText("提示");
	        alertObj.mContent.setText(getString(R.string.play_video_notwifi_ask_message));
	        alertObj.mOkBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertObj.mAlertDialog.dismiss();
					videoview.enableCellularPlay();
					PlayerUtils.requestPlayUrl(videoview.getVideoId(), playHandler);
				}
			});
	        alertObj.mCancleBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertObj.mAlertDialog.dismiss();
					videoview.hideLoading();
				}
			});
		}
	}

	/**
	 * Polls are 3000 ms apart, and the first one runs immediately because the schedule delay is 0.
	 */
	private long checkGravityInterval = 3000l;
	protected Handler playHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			// Messages are ignored unless a view is attached and msg.obj is the current view's
			// video id string, so a late reply for an earlier video is dropped.
			if (videoview != null) {
				if (null != msg.obj && msg.obj instanceof String
						&& msg.obj.equals(videoview.getVideoId())) {
					switch (msg.what) {
					case 659472:
						videoview.hideLoading();
						
						if (!videoview.isPlaying())
							videoview.showControlBar();

						if(isOnResume){
							ToastUtils.show(R.string.play_video_error);
							videoview.initButtonListener(-1);
						}
						break;

					case 659488:
						videoview.hideLoading();
						if (isOnResume)
							videoview.performClickforPlay();
						break;

					case 659504:
						videoview.hideLoading();
						if(isOnResume){
							if (null != msg.getData()) {
							}
							// Message.getData() creates an empty Bundle when none was set, so a
							// missing flash_play_mode reads as 0 and leads to the generic
							// fetch-failure toast.
							if (msg.getData().getInt("flash_play_mode") == 1
									&& Build.VERSION.SDK_INT < 14) {
								ToastUtils.show(R.string.tips_no_flash);
							} else {
								ToastUtils.show(R.string.play_url_fetch_failure);
							}
						}
						break;
					case 659520:

						videoview.hideLoading();
						if (!videoview.isPlaying())
							videoview.showControlBar();

						if (isOnResume && (msg.getData() != null) ) {
							int code = msg.getData().getInt(
									"url_code");

							// Codes -102, -104 and -101 only show their message. Code -105 also
							// switches the view to public type 4 and clears the stored password.
							// Codes -106 and -107, and any other code, hide the bar, clear the URI
							// and show an error on the view.
							switch (code) {
							case -102:
								ToastUtils.show(getString(R.string.play_limit_only_friend_code));
								break;
							case -104:
								ToastUtils.show(getString(R.string.play_limit_copyright_code));
								break;
							case -105:
								videoview.setPublicType(4);
								videoview.setPassword(null);
								ToastUtils.show(getString(R.string.play_limit_password_code));
								break;
							case -101:
								ToastUtils.show(getString(R.string.play_limit_oversea_code));
								break;
							case -106:
								videoview.hideControlBar();
								videoview.clearVideoURI();
								videoview.setErrorListener(R.string.play_video_none_exist);
								break;
							case -107:
								videoview.hideControlBar();
								videoview.clearVideoURI();
								videoview.setErrorListener(R.string.play_video_none_review);
								break;
							default:
								videoview.hideControlBar();
								videoview.clearVideoURI();
								videoview.setErrorListener(R.string.play_video_error);
								break;
							}
						}
						break;
					default:
						break;
					}
				}
			}
		}
	};
	
	/**
	 * Last value read from ACCELEROMETER_ROTATION, where 1 means auto-rotate is on; if the read
	 * fails it keeps its previous value.
	 */
	private int systemGravity = 0;
	/**
	 * 启动系统状态检测的Task
	 */
	public void startCheckTask() {
		// Requiring both fields to be null keeps a single timer, and because stopCheckTask nulls
		// both, a later call can start a fresh one.
		if (gravityCheckTimer == null && gravityCheckTask == null) {
			gravityCheckTimer = new Timer();
			gravityCheckTask = new TimerTask() {
				public void run() {
					checkSystemGravity();
				}
			};
			gravityCheckTimer.schedule(gravityCheckTask, 0, checkGravityInterval);
		}
	}
	
	/**
	 * 停止检测的Task
	 */
	public void stopCheckTask() {
		if (gravityCheckTimer != null) {
			// A cancelled java.util.Timer cannot be rescheduled, so the reference is dropped and
			// startCheckTask builds a new one.
			gravityCheckTimer.cancel();
			gravityCheckTimer = null;
		}
		if (gravityCheckTask != null) {
			gravityCheckTask.cancel();
			gravityCheckTask = null;
		}
	}
	
	/**
	 * Runs on the Timer's background thread. For example, with mOrientation -1 and auto-rotate 1
	 * the listener is enabled; with mOrientation 270 and auto-rotate 0 it is disabled and reset.
	 */
	private void checkSystemGravity() {
		try {
			systemGravity = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			if(DEBUG){
				e.printStackTrace();
			}
		}
		
		if (-1 == this.mOrientation && 1 == systemGravity) {
			enableOrientation();
		} else if (-1 != this.mOrientation && 1 != systemGravity) {
			disableOrientation();
		}
	}
	
	private void enableOrientation() {
		if (mOrientationEventListener != null && mOrientationEventListener.canDetectOrientation())
			mOrientationEventListener.enable();
	}

	private void disableOrientation() {
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
			this.isFlat = true;
			this.mOrientation = -1;
		}
	}

	/**
	 * -1 means no orientation has been recorded; otherwise it holds an angle in degrees that
	 * doOrientationRotate matches against 0, 270 and 90.
	 */
	private int mOrientation = -1;
	private boolean isFlat = true;
	private final int ORIENTATION_PORTRAIT_NORMAL = 0;
	private final int ORIENTATION_LANDSCAPE_NORMAL = 270;
	private final int ORIENTATION_LANDSCAPE_INVERTED = 90;
	
	protected int[] videoLoc = new int[2];
	
	private OrientationEventListener mOrientationEventListener;
	
	private void initOrientationEventListener() {
	}

	/**
	 * Maps 0 to portrait, 270 to landscape and 90 to reverse landscape; any other value, including
	 * -1, leaves the requested orientation unchanged.
	 */
	protected void doOrientationRotate() {
		switch (mOrientation) {
		case ORIENTATION_PORTRAIT_NORMAL:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case ORIENTATION_LANDSCAPE_NORMAL:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case ORIENTATION_LANDSCAPE_INVERTED:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void videoRestoreView() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	public void videoHideView() {
		// Records the view's on-screen position in videoLoc before the rotation, lets the view
		// choose an orientation from isFlat, and then applies the stored angle.
		videoview.getLocationOnScreen(videoLoc);
		videoview.detectOrientation(isFlat);
		doOrientationRotate();
	}

	@Override
	public boolean videoPlayClick() {
		// Returns true only when a URL is already cached for this video id and the device runs API
		// 14 or higher. With no cached URL it returns false and starts a fetch, whose reply
		// reaches playHandler.
		boolean rel = false;

		if (PlayerUtils.hasPlayUrl(videoview.getVideoId())) {
			if (videoview.getCurrentPosition() != 0
					|| videoview.isPreparing()) {
			}

			// 如果手机API版本大于等于14,就可以尝试播放
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				rel = true;
			}

		} else {
			// 向后台请求视频播放链接
			StartToPlayVideo();
		}
		return rel;
	}
	
	/**
	 *  向后台请求视频播放链接
	 */
	protected void StartToPlayVideo() {
		videoview.showLoading();

		if (!NetWorkUtils.hasInternet()) {
			ToastUtils.show(R.string.none_network);
			// Offline, the spinner is hidden right after being shown; online, it stays until
			// playHandler hides it on the reply.
			videoview.hideLoading();

		} else {
			PlayerUtils.requestPlayUrl(videoview.getVideoId(),
					playHandler);
		}
	}
	
	private boolean enableFullScreen = true;
	
	public void setEnableFullScreen(boolean enableFullScreen){
		this.enableFullScreen = enableFullScreen;
	}

	@Override
	public void onBackPressed() {
		// In full screen, Back is routed to the view with argument 1 instead of finishing the
		// activity.
		if ( videoview != null && videoview.isFullScreen() ) {
			videoview.performClickforPlay(1);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (videoview != null && videoview.isFullScreen()) {
			// Only in full screen are volume keys passed to the view and consumed, so the default
			// handling does not run for them.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
					|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				videoview.changeMediaPlayerVolume(keyCode);
				videoview.changeMediaPlayerVolume(keyCode);
				handled = true;
			}
		}
		return handled ? handled : super.onKeyDown(keyCode, event);
	}
	
	public int getCurrentPosition(){
		// Returns 0 when no view is attached.
		int position = 0;
		if( videoview != null  ) {
			position = videoview.getCurrentPosition();
		} 
		return position;
	}
}
