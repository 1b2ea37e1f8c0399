/*
 * Hosts one FUVideoView and ties its playback to the activity lifecycle, audio focus,
 * screen-unlock broadcasts and device rotation. The lifecycle callbacks register and unregister
 * the unlock receiver and request and abandon audio focus. They also start and stop a 3-second
 * timer that polls the system auto-rotate setting, and pause or stop the attached view. The timer
 * enables an orientation listener that snaps sensor angles to quarter turns; with auto-rotate on,
 * a turn either rotates a fullscreen player or, while playing, reacts to a landscape turn. Play
 * requests go through StartToPlayVideo, which checks the network and asks PlayerUtils for a URL.
 * The reply comes back on playHandler, matched by video id.
 */
package com.youku.pgc.qssk.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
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

import com.youku.framework.utils.Log;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseContentActivity;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.qssk.ui.AlertDialogObj;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseVideoContentActivity extends BaseContentActivity implements VideoViewCallback {

    /**
     * Uses the runtime subclass name, so log lines name the concrete activity.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Gates the rotation debug log and the stack trace printed when the auto-rotate setting cannot
     * be read; public and non-final so subclasses can switch it on.
     */
    public boolean DEBUG = false;

    /**
     * The single view this activity drives; setVideoView is the path that also wires its
     * completion, size and callback listeners.
     */
    protected FUVideoView videoview;
    /**
     * True only between onResume and onPause; playHandler uses it so toasts, error states and
     * auto-play happen only while the activity is in front.
     */
    protected boolean isOnResume = false;

    private AudioManager am;

    /**
     * Fires on ACTION_USER_PRESENT (screen unlocked); it is registered in onStart and unregistered
     * in onStop, so unlocks are seen only while visible.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (videoview != null) {
                videoview.performClickPlayWithStatusCheck();

            }
        }
    };
    private IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);

    /**
     * Only a permanent loss abandons focus; transient losses keep focus held, and nothing here
     * pauses playback on any loss.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                am.abandonAudioFocus(afChangeListener);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // The listener is only created here, not enabled; checkSystemGravity enables it once the
        // auto-rotate setting reads 1.
        initOrientationEventListener();
    }

    protected void onStart() {
        super.onStart();
        registerReceiver(receiver, filter);
    }

    protected void onResume() {
        super.onResume();
        // The timer's first run has zero delay, so the auto-rotate check and listener enabling
        // happen right after resume.
        startCheckTask();
        isOnResume = true;
        am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    protected void onPause() {
        super.onPause();
        isOnResume = false;
        stopCheckTask();
        // Disabling also resets mOrientation to -1 and isFlat to true, so angle tracking starts
        // fresh on the next resume.
        disableOrientation();
        if (videoview != null) {
            videoview.pause();

        }
        am.abandonAudioFocus(afChangeListener);
    }

    protected void onStop() {
        super.onStop();
        // Paired with registerReceiver in onStart; the two calls must stay balanced.
        unregisterReceiver(receiver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (videoview != null) {
            videoview.stopPlayback();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the fullscreen layout is readjusted after a configuration change; an inline player
        // is left as is.
        if (videoview != null && videoview.isFullScreen()) {
            videoview.fullScreenAdjust();
        }
    }

    public final boolean isOnResume() {
        return isOnResume;
    }

    /**
     * Same view again is a no-op. The old view, if still in a parent, has its state checked and is
     * removed; if detached it is stopped instead. Passing null just releases the old view.
     */
    public final void setVideoView(FUVideoView videoview) {
        if (this.videoview != videoview) {
            if (this.videoview != null) {
                ViewGroup vg = (ViewGroup)this.videoview.getParent();
                if (vg != null) {
                    this.videoview.checkPlayerState();
                    vg.removeView(this.videoview);
                } else
                    this.videoview.stopPlayback();
            }

            this.videoview = videoview;
            if (videoview != null) {
                // Reset so the first size report of the new view can trigger orientation
                // detection.
                videoSizeChangeCalled = false;
                this.videoview.setVideoViewCallback(this);
                this.videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // After playback completes the view is removed and the field becomes null,
                        // so the handler and later calls see no view.
                        setVideoView(null);
                    }
                });

                this.videoview.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                        // Only the first size report after attaching, and only in fullscreen,
                        // calls detectOrientation; later reports just keep the flag true.
                        if (!videoSizeChangeCalled && BaseVideoContentActivity.this.videoview.isFullScreen()) {
                            BaseVideoContentActivity.this.videoview.detectOrientation(isFlat);
                        }
                        videoSizeChangeCalled = true;

                    }
                });
            }
        }
    }

    public void stopPlay() {
        if (videoview != null)
            videoview.pause();
    }

    /**
     * Builds the mobile-data prompt. OK enables cellular playback and requests the URL with
     * playHandler as reply target; Cancel only hides the loading indicator.
     */
    protected void showNotWifiDialog() {
        if (videoview == null) {
            return;
        }
        final AlertDialogObj alertObj = new AlertDialogObj();
        alertObj.Init(BaseVideoContentActivity.this);
        alertObj.mContent.setVisibility(View.VISIBLE);
        alertObj.mEditlayout.setVisibility(View.GONE);
        alertObj.mTitle.setText("提示");
        alertObj.mContent.setText(getString(R.string.play_video_notwifi_ask_message));
        alertObj.mOkBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertObj.mAlertDialog.dismiss();
                videoview.enableCellularPlay();
                PlayerUtils.requestPlayUrl(videoview.getVideoId(), playHandler);
            }
        });
        alertObj.mCancleBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertObj.mAlertDialog.dismiss();
                videoview.hideLoading();

            }
        });
    }

    private boolean videoSizeChangeCalled;
    private OrientationEventListener mOrientationEventListener;
    /**
     * -1 means the listener is disabled or has not had a reading yet; otherwise always 0, 90, 180
     * or 270.
     */
    private int mOrientation = -1;
    /**
     * True when the sensor reports an unknown angle (device lying flat) and after disabling;
     * passed to detectOrientation.
     */
    private boolean isFlat = true;

    /**
     * Last value read from ACCELEROMETER_ROTATION; 1 means auto-rotate is on, and the initial 0
     * counts as off.
     */
    private int systemGravity = 0;

    /**
     * Sensor angles mapped in doOrientationRotate: 0 to portrait, 270 to LANDSCAPE, 90 to
     * REVERSE_LANDSCAPE; 180 has no constant.
     */
    private final int ORIENTATION_PORTRAIT_NORMAL = 0;
    private final int ORIENTATION_LANDSCAPE_NORMAL = 270;
    private final int ORIENTATION_LANDSCAPE_INVERTED = 90;

    private void initOrientationEventListener() {
        if (null == mOrientationEventListener) {
            mOrientationEventListener = new OrientationEventListener(this,
                    SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int orientation) {

                    int oldOrientation = mOrientation;

                    if (-1 == orientation) {
                        isFlat = true;
                        return;
                    }

                    isFlat = false;

                    // Steps are measured from the last snapped angle, leaving a dead zone of 301
                    // to 59 degrees. Example: snapped 90, sensor 350 gives diff 260, which is in
                    // (225,300], so 90+270 becomes 0. On the first reading old is -1: sensor 10
                    // gives diff 11, no step, but mOrientation goes from -1 to 0 and counts as a
                    // change.
                    int diff = (orientation - oldOrientation + 360) % 360; // 计算当前角度和上次角度的差值
                    // 设定手机翻转的角度阈值
                    final int[] triggerAngle = new int[] {
                            60, 135, 225, 300
                    };
                    // 如果当前角度未被初始化，则从0度开始
                    if (mOrientation == -1) {
                        mOrientation = 0;
                    }
                    if (diff >= triggerAngle[0] && diff <= triggerAngle[1]) {
                        // 当前角度是上一个角度顺时针旋转90度所得
                        mOrientation = (mOrientation + 90) % 360;
                    } else if (diff > triggerAngle[1] && diff <= triggerAngle[2]) {
                        // 当前角度是上一个角度顺时针旋转180度所得
                        mOrientation = (mOrientation + 180) % 360;
                    } else if (diff > triggerAngle[2] && diff <= triggerAngle[3]) {
                        // 当前角度是上一个角度顺时针旋转270度所得
                        mOrientation = (mOrientation + 270) % 360;
                    }

                    if (oldOrientation != mOrientation) {
                        // 成功检测到设备旋转
                        checkSystemGravity();

                        // A rotation does nothing unless auto-rotate is on and a view is attached.
                        if (1 != systemGravity || videoview == null)
                            return;

                        if (videoview.isFullScreen()) {
                            if (DEBUG)
                                Log.d(TAG, "doOrientationRotate called " + orientation
                                        + " " + mOrientation);
                            // 播放全屏时，屏幕翻转与视频翻转一致
                            doOrientationRotate();
                        }

                        else if (enableFullScreen && (mOrientation == ORIENTATION_LANDSCAPE_INVERTED || mOrientation == ORIENTATION_LANDSCAPE_NORMAL)
                                && videoview.isPlaying()) {
                            // An inline, playing view turned to either landscape gets the same
                            // call onBackPressed makes in fullscreen, unless
                            // setEnableFullScreen(false) was called.
                            videoview.performClickforPlay(1);
                        }
                    }

                }
            };
        }
    }

    private TimerTask gravityCheckTask;
    private Timer gravityCheckTimer;
    /**
     * Polling period in milliseconds.
     */
    private long checkGravityInterval = 3000;

    public void startCheckTask() {
        // Repeated starts are no-ops; stopCheckTask nulls both fields so the next start builds a
        // new timer.
        if (null == gravityCheckTimer && null == gravityCheckTask) {
            gravityCheckTimer = new Timer();
            gravityCheckTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the main thread.
                    checkSystemGravity();
                }
            };
            gravityCheckTimer.schedule(gravityCheckTask, 0, checkGravityInterval);
        }
    }

    public void stopCheckTask() {
        if (null != gravityCheckTimer) {
            // A cancelled Timer cannot be rescheduled, which is why it is dropped and rebuilt.
            gravityCheckTimer.cancel();
            gravityCheckTimer = null;
        }
        if (null != gravityCheckTask) {
            gravityCheckTask.cancel();
            gravityCheckTask = null;
        }
    }

    private void checkSystemGravity() {
        try {
            // On SettingNotFoundException systemGravity keeps its previous value.
            systemGravity = Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            if (DEBUG)
                e.printStackTrace();
        }

        // mOrientation doubles as the enabled flag: enable only while untracked with auto-rotate
        // on, disable only while tracked with it off.
        if (-1 == mOrientation && 1 == systemGravity) {
            enableOrientation();
        } else if (-1 != mOrientation && 1 != systemGravity) {
            disableOrientation();
        }
    }

    private void enableOrientation() {
        // Without a usable sensor the listener is never enabled and mOrientation stays -1.
        if (null != mOrientationEventListener && mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    private void disableOrientation() {
        if (null != mOrientationEventListener) {
            mOrientationEventListener.disable();
            isFlat = true;
            mOrientation = -1;
        }
    }

    protected void doOrientationRotate() {
        // 180 and -1 match no case, so no orientation is requested.
        switch (mOrientation) {
            case ORIENTATION_PORTRAIT_NORMAL:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case ORIENTATION_LANDSCAPE_INVERTED:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;

            case ORIENTATION_LANDSCAPE_NORMAL:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    /**
     * Filled by videoHideView with the view's on-screen x and y before rotating.
     */
    protected int[] videoLoc = new int[2];

    @Override
    public void videoRestoreView() {
        // Always forces portrait, whatever the sensor reports.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void videoHideView() {
        // Expects a non-null videoview.
        videoview.getLocationOnScreen(videoLoc);
        videoview.detectOrientation(isFlat);
        doOrientationRotate();
    }

    /**
     * Replies carry the video id in obj; replies whose id differs from the current view's are
     * dropped, so answers to earlier requests are ignored.
     */
    protected Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (videoview == null)
                return;
            if (null != msg.obj && msg.obj instanceof String
                    && msg.obj.equals(videoview.getVideoId())) {
                switch (msg.what) {
                    // Hides loading, shows the control bar if not playing, and only when resumed
                    // toasts the generic error and calls initButtonListener(-1).
                    case 659472:
                        videoview.hideLoading();
                        if (!videoview.isPlaying())
                            videoview.showControlBar();
                        if (isOnResume) {
                            ToastUtils.show(R.string.play_video_error);
                            videoview.initButtonListener(-1);
                        }

                        break;
                    case 659520:
                        videoview.hideLoading();
                        if (!videoview.isPlaying())
                            videoview.showControlBar();
                        if (isOnResume && null != msg.getData()) {
                            // -106, -107 and any unlisted code hide the bar, clear the URI and set
                            // an error text; -105 sets public type 4 and clears the password;
                            // -104, -102 and -101 only toast.
                            switch (msg.getData().getInt("url_code")) {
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
                                case -105:
                                    videoview.setPublicType(4);
                                    videoview.setPassword(null);
                                    ToastUtils.show(getString(R.string.play_limit_password_code));

                                    break;
                                case -104:
                                    ToastUtils.show(getString(R.string.play_limit_copyright_code));
                                    break;
                                case -102:
                                    ToastUtils.show(getString(R.string.play_limit_only_friend_code));
                                    break;
                                case -101:
                                    ToastUtils.show(getString(R.string.play_limit_oversea_code));
                                    break;
                                default:
                                    videoview.hideControlBar();
                                    videoview.clearVideoURI();
                                    videoview.setErrorListener(R.string.play_video_error);
                                    break;
                            }
                        }
                        break;
                    case 659488:
                        videoview.hideLoading();
                        // Starts playback only while resumed; otherwise the loading indicator is
                        // just hidden.
                        if (isOnResume)
                            videoview.performClickforPlay();
                        break;
                    case 659504:
                        videoview.hideLoading();
                        if (isOnResume) {
                            if (null != msg.getData()) {
                            }

                            // getData creates an empty Bundle when none was set, so a missing
                            // flash_play_mode reads 0 and the generic failure toast shows.
                            if (msg.getData().getInt("flash_play_mode") == 1
                                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                ToastUtils.show(R.string.tips_no_flash);
                            } else {
                                ToastUtils.show(R.string.play_url_fetch_failure);
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Returns true only when a URL is cached, the position is 0, the view is not preparing and the
     * API level is at least ICE_CREAM_SANDWICH. With a cached URL and a nonzero position or
     * preparing view it calls StartToPlayVideo instead. Without a cached URL it does nothing and
     * returns false.
     */
    public boolean videoPlayClick() {
        boolean showWIFISwither = false;
        if (PlayerUtils.hasPlayUrl(videoview.getVideoId())) {
            if (videoview.getCurrentPosition() == 0 && !videoview.isPreparing()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    // 4.0以上支持wifi切换开关
                    showWIFISwither = true;
            } else {
                StartToPlayVideo();
            }
        }
        return showWIFISwither;
    }

    protected void StartToPlayVideo() {
        // Loading shows first; the no-network branch hides it again, and the other two leave it up
        // until playHandler or the dialog hides it.
        videoview.showLoading();
        if (!NetWorkUtils.hasInternet()) {
            ToastUtils.show(R.string.none_network);
            videoview.hideLoading();
        } else if (NetWorkUtils.isWifi()) {
            PlayerUtils.requestPlayUrl(videoview.getVideoId(), playHandler);
        } else {
            showNotWifiDialog();
        }
    }

    /**
     * Only gates the sensor-driven landscape reaction.
     */
    private boolean enableFullScreen = true;

    public void setEnableFullScreen(boolean enable) {
        enableFullScreen = enable;
    }

    @Override
    public void onBackPressed() {
        if (videoview != null && videoview.isFullScreen()) {
            // In fullscreen, back makes this call instead of leaving the activity.
            videoview.performClickforPlay(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (videoview != null && videoview.isFullScreen()) {
            // Volume keys are consumed only in fullscreen; everything else goes to the default
            // handling.
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                videoview.changeMediaPlayerVolume(keyCode);
                videoview.changeMediaPlayerVolume(keyCode);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public int getCurrentPosition() {
        // Returns 0 when no view is attached.
        return videoview != null ? videoview.getCurrentPosition() : 0;
    }

}
