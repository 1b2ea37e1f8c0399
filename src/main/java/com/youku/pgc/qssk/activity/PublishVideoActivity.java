/*
 * Records a short video while the user holds the start button, then returns the file path and
 * duration to the calling activity. Touch down starts the MediaEncodeMuxer, MediaAudioRecorder and
 * MediaVideoRecorder, which initRecord creates on first use. Touch up pauses them and adds the
 * press length to totalTime, so one clip is built from several holds. A background
 * UpdateViewRunnable polls every 35 ms and posts updateSeekView to the main thread, which shows
 * the delete and commit buttons and stops recording once FULL_SHOOT_TIME is reached. stopRecord
 * stops all three and, if the muxer has not finished, waits on a worker thread before commit sets
 * the result and finishes. isActivityLive, cleared in onDestroy, ends the polling thread.
 */
package com.youku.pgc.qssk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.FileUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;
import com.youku.pgc.qssk.media.MediaAudioRecorder;
import com.youku.pgc.qssk.media.MediaEncodeMuxer;
import com.youku.pgc.qssk.media.MediaVideoRecorder;
import com.youku.pgc.qssk.ui.AlertDialogObj;
import com.youku.pgc.utils.PathUtils;

public class PublishVideoActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {

    /**
     * Intent extra keys for the output file path and the preview aspect ratio. startMeForResult
     * writes them and parseIntent reads them.
     */
    public static String              PATH                   = "path";
    public static String              RATE                   = "rate";
    // Handler到主线程去执行
    Handler                     mHandler               = new Handler();

    public MediaVideoRecorder mVideoRecorder;

    SurfaceView                 mSurfaceView;

    View                        mImgDel, mImgCancle, mImgCommit;

    ImageView                   mImgStart, imgFlash, imgSwitch;

    ProgressBar                 mSeekBar;

    boolean                     isInit                 = false;

    private MediaEncodeMuxer    mEncodeMuxer;
    private MediaAudioRecorder  mAudioRecorder;

    String                      filePath;
    String                      targetFilePath;
    String                      fileDir;
    String                      TAG                    = "PublishVideoActivity";
    float videoRate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.publish_video_activity);
        // Both limits are in milliseconds and must be read before initView, which uses
        // FULL_SHOOT_TIME as the progress bar's maximum. The extra 200 ms lets the bar reach its
        // end before recording is stopped.
        FULL_SHOOT_TIME = getResources().getInteger(R.integer.publish_video_max_duration) + 200;
        CAN_JUMP_TIME = getResources().getInteger(R.integer.publish_video_min_duration);
        initView();
        setLisenter();
        // parseIntent has to run before resetSurfaceViewSize and resetRecord, which use videoRate
        // and filePath.
        parseIntent();
        resetSurfaceViewSize();
        resetRecord();
        // The progress polling thread runs until onDestroy clears isActivityLive.
        new Thread(new UpdateViewRunnable()).start();

    }

    public void parseIntent() {
        filePath = this.getIntent().getExtras().getString(PATH);
        videoRate = this.getIntent().getExtras().getFloat(RATE);
    }

    public void initView() {

        mImgDel = findViewById(R.id.imgDel);
        mImgCancle = findViewById(R.id.imgCancle);
        mImgStart = (ImageView) findViewById(R.id.imgStart);
        imgFlash = (ImageView) findViewById(R.id.imgFlash);
        imgSwitch = (ImageView) findViewById(R.id.imgSwitch);

        mImgCommit = findViewById(R.id.imgCommit);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        mSeekBar = (ProgressBar) findViewById(R.id.seekbar);
        // The bar counts quarter-milliseconds: both the maximum and updateSeekView's progress are
        // shifted right by 2. For example, a 10200 ms limit gives a maximum of 2550, and 5000 ms
        // recorded shows as 1250.
        mSeekBar.setMax(FULL_SHOOT_TIME >> 2);
        mVideoRecorder = new MediaVideoRecorder(mSurfaceView);
        // The recorder is asked for a 480 by 480 frame. initRecord later copies the recorder's
        // width and height into the muxer.
        mVideoRecorder.setVideoSize(480, 480);
        

        // The flash icon is refreshed after a 100 ms delay rather than at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshFlash();
            }
        }, 100);

    }

    public void refreshFlash() {
        // Flash modes 0 to 3 map to the disabled, auto, off and on icons. Any other value leaves
        // the icon unchanged.
        switch (mVideoRecorder.getFlashMode()) {

            case 0:
                imgFlash.setImageResource(R.drawable.icon_flash_disable);
                break;
            case 1:
                imgFlash.setImageResource(R.drawable.icon_flash_auto);
                break;
            case 2:
                imgFlash.setImageResource(R.drawable.icon_flash_close);
                break;
            case 3:
                imgFlash.setImageResource(R.drawable.icon_flash_open);
                break;
        }
    }

    public void setLisenter() {
        mImgDel.setOnClickListener(this);
        mImgCancle.setOnClickListener(this);
        mImgStart.setOnTouchListener(this);
        mImgCommit.setOnClickListener(this);
        imgFlash.setOnClickListener(this);
        imgSwitch.setOnClickListener(this);
    }

    public void resetSurfaceViewSize() {
        // Only ratios above 1 resize the preview; a ratio of 1 or below keeps the layout height.
        if (videoRate <= 1.0f) {
            return;
        }
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int width = mSurfaceView.getWidth();
                int height = mSurfaceView.getHeight();
                Log.i(TAG, "width =" + width + " height =" + height);
                ViewGroup.LayoutParams p = mSurfaceView.getLayoutParams();
                // The height is derived from the measured width, e.g. width 1080 and rate 1.5 give
                // a height of 720. The 50 ms delay gives the view time to be laid out so the width
                // is known.
                p.height = Math.round(width / videoRate);
                mSurfaceView.setLayoutParams(p);
            }
        }, 50);

    }

    /**
     * totalTime is the recorded length including the current press. Reaching FULL_SHOOT_TIME stops
     * recording without committing, and reaching CAN_JUMP_TIME reveals the commit button.
     */
    private void updateSeekView(long continueTime, int totalTime) {
        if (mImgDel.getVisibility() != View.VISIBLE) {
            mImgDel.setVisibility(View.VISIBLE);
        }

        if (totalTime >= FULL_SHOOT_TIME) {
            stopRecord(false);
        } else {
            if (totalTime >= CAN_JUMP_TIME) {
                mImgCommit.setVisibility(View.VISIBLE);
            }
            int progress = totalTime >> 2;
            mSeekBar.setProgress(progress);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCancle:
                confireToBack();
                break;
            case R.id.imgFlash:
                mVideoRecorder.controlCameraFlash();
                refreshFlash();
                break;
            case R.id.imgSwitch:
                mVideoRecorder.controlCameraSwitch();
                refreshFlash();
                break;
            // Deleting stops recording without committing, removes the file, hides delete and
            // commit, zeroes totalTime and empties the bar.
            case R.id.imgDel:
                stopRecord(false);
                resetRecord();
                mSeekBar.setProgress(0);
                break;
            case R.id.imgCommit:
                stopRecord(true);
                break;
        }
    }

    public void confireToBack() {
        // The confirmation dialog only appears once initRecord has succeeded; before that,
        // cancelling finishes at once.
        if (isInit) {
            final AlertDialogObj alertObj = new AlertDialogObj();
            alertObj.Init(PublishVideoActivity.this);
            alertObj.mContent.setVisibility(View.VISIBLE);
            alertObj.mEditlayout.setVisibility(View.GONE);
            alertObj.mTitle.setText("提示");
            alertObj.mContent.setText("是否取消拍摄");
            alertObj.mOkBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertObj.mAlertDialog.dismiss();
                    PublishVideoActivity.this.finish();
                }
            });

            alertObj.mCancleBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertObj.mAlertDialog.dismiss();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it goes through the same confirmation as the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confireToBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    int FULL_SHOOT_TIME;
    int CAN_JUMP_TIME;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i(TAG, "onTouch");
        switch (event.getAction()) {
            // Holding the button records. Each release adds the press length to totalTime, so
            // several presses add up to one clip.
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
                pauseRecord();
                totalTime += (System.currentTimeMillis() - downTime);
                break;
        }
        return true;
    }

    public long downTime;

    private long moveTime;

    public long totalTime = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared before releaseRecord so that stopRecord does not show the progress
        // dialog and the polling thread stops.
        isActivityLive = false;
        releaseRecord();
    }

    protected void initRecord() {
        try {
            // With no path passed in, a new .mp4 named after the current time is created in the
            // publish directory.
            if (filePath == null) {
                filePath = PathUtils.getPublishVideoDir() + System.currentTimeMillis() + ".mp4";
            }

            mEncodeMuxer = new MediaEncodeMuxer();
            mVideoRecorder.setEncodeMuxer(mEncodeMuxer);
            mEncodeMuxer.setOutputPath(filePath);
            mEncodeMuxer.setVideoSize(mVideoRecorder.getVideoWidth(), mVideoRecorder.getVideoHeight());

            // isInit only becomes true if every step above finished without an exception.
            // Otherwise the next startRecord tries initialisation again.
            mAudioRecorder = new MediaAudioRecorder(mEncodeMuxer);
            isInit = true;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    protected void resetRecord() {
        // The file at filePath is deleted and the counters are cleared, so a reset starts a fresh
        // clip at the same path.
        FileUtils.deleteFile(filePath);
        targetFilePath = null;
        mImgDel.setVisibility(View.GONE);
        mImgCommit.setVisibility(View.GONE);
        totalTime = 0;
    }

    protected void startRecord() {
        if (!isInit) {
            initRecord();
        }

        // The muxer starts before the audio and video sources that feed it. pauseRecord pauses
        // them in the reverse order.
        if (mEncodeMuxer != null) {
            mEncodeMuxer.start();
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.start();
        }
        if (mVideoRecorder != null) {
            mVideoRecorder.start();
        }

    }

    protected void pauseRecord() {
        if (mVideoRecorder != null) {
            mVideoRecorder.pause();
        }

        if (mAudioRecorder != null) {
            mAudioRecorder.pause();
        }

        if (mEncodeMuxer != null) {
            mEncodeMuxer.pause();
        }
    }

    private ProgressDialog mPrgsDialog;

    protected void stopRecord(final boolean isCommit) {
        // The path is recorded before stopping so commit can return it.
        targetFilePath = filePath;
        if (mPrgsDialog == null) {
            mPrgsDialog = ViewUtils.getHoloProgressDialog(PublishVideoActivity.this);
        }
        mPrgsDialog.setMessage("合成视频中...");
        if (mEncodeMuxer != null) {
            mEncodeMuxer.stop();
        }
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
        }

        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
        }
        if (mEncodeMuxer != null) {
            // If the muxer has already finished, commit runs directly. Otherwise a worker thread
            // waits and posts commit back to the main thread.
            if (!mEncodeMuxer.isStopped()) {
                if (isActivityLive && !mPrgsDialog.isShowing()) {
                    mPrgsDialog.show();
                }
                // Polls until the muxer reports stopped. After more than 50 checks of at least 10
                // ms each (about 0.5 s) it shows a failure toast and commits only when isCommit
                // is set.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        if (isActivityLive) {
                            mPrgsDialog.show();
                        }
                        int count = 0;
                        // 没有保存成功
                        while (!mEncodeMuxer.isStopped()) {
                            // 超时了，
                            if (count > 50) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        ToastUtils.show(PublishVideoActivity.this, "视频合成失败");
                                        if (mPrgsDialog.isShowing()) {
                                            mPrgsDialog.dismiss();
                                        }
                                        if (isCommit) {
                                            commit();
                                        }
                                    }
                                });
                                return;
                            }
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            checkRecordStop();
                            count++;
                        }
                        if (mPrgsDialog.isShowing()) {
                            mPrgsDialog.dismiss();
                        }
                        if (isCommit) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    commit();
                                }
                            });
                        }

                    }
                }).start();

            } else {
                // This branch runs on the calling thread, so commit's setResult and finish happen
                // right away.
                if (isCommit) {
                    commit();
                }
            }
        }

    }

    /**
     * The result holds the file under "media" and, when a muxer exists, its duration as an int
     * under "duration".
     */
    protected void commit() {
        Intent mIntent = new Intent();
    	mIntent.putExtra("media", targetFilePath);
    	if (mEncodeMuxer != null) {
    		mIntent.putExtra("duration", mEncodeMuxer.getDuration().intValue());
    	}
    	setResult(Activity.RESULT_OK, mIntent);
		finish();
    }

    private void releaseRecord() {
        // stopRecord(false) is called before releasing each part, so recording stops without a
        // result being sent.
        stopRecord(false);
        if (mVideoRecorder != null) {
            mVideoRecorder.release();
            mVideoRecorder = null;
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.release();
            mAudioRecorder = null;
        }
        if (mEncodeMuxer != null) {
            mEncodeMuxer.release();
        }
    }

    /**
     * Logs the stopped state of the video recorder, the audio recorder and the muxer on each
     * polling pass while stopRecord waits.
     */
    private void checkRecordStop() {
        if (mVideoRecorder != null && mVideoRecorder.isStopped()) {
            Log.e("mVideoRecorder", "is not stopped");
        } else {
            Log.i("mVideoRecorder", "is stopped");
        }
        if (mAudioRecorder != null && mAudioRecorder.isStopped()) {
            Log.e("mMusicRecorder", "is  not stopped");
        } else {
            Log.i("mMusicRecorder", "is stopped");
        }
        if (mEncodeMuxer != null && mEncodeMuxer.isStopped()) {
            Log.e("mMusicRecorder", "is  not stopped");
        } else {
            Log.i("mEncodeMuxer", "is stopped");
        }
    }

    // 录制进度刷新线程
    class UpdateViewRunnable implements Runnable {

        @Override
        public void run() {
            // Each pass reads downTime and totalTime on this thread. The posted Runnable captures
            // the computed values, so updateSeekView gets one consistent snapshot.
            while (isActivityLive) {
                if ((mVideoRecorder != null && mVideoRecorder.isRunning())) {

                    moveTime = System.currentTimeMillis();
                    long intervalTime = (moveTime - downTime);
                    // The elapsed time of the current press is added to earlier presses, e.g.
                    // totalTime 3000 plus 1200 ms gives 4200.
                    int moveTimes = (int) (totalTime + intervalTime);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateSeekView(intervalTime, moveTimes);
                        }
                    });
                }
                try {
                    Thread.sleep(35);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    boolean isActivityLive = true;

    /**
     * Starts the recorder for a result. The caller gets "media" and "duration" back through
     * onActivityResult with RESULT_OK after a commit.
     */
    public static void startMeForResult(Activity activity, int requestCode
            , String filepath, Float videoRate) {
        Intent intent = new Intent(activity, PublishVideoActivity.class);
        intent.putExtra(PATH, filepath);
        intent.putExtra(RATE, videoRate);
        activity.startActivityForResult(intent, requestCode);
    }

}
