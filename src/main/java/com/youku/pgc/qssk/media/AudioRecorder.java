/*
 * Records voice into a 3GPP file with AMR-NB audio, supports pause and resume, and reports the
 * recorded length and a smoothed input level. start(path) creates and starts a MediaRecorder only
 * when external storage is mounted and no recorder is active. pause() and the no-argument start()
 * pause and resume it while adding up the paused time. stop() releases the recorder and sets the
 * duration to the elapsed milliseconds minus the paused time. getAmplitudeEMA smooths getAmplitude
 * once per poll.
 */
package com.youku.pgc.qssk.media;

import android.media.MediaRecorder;
import android.os.Environment;

import com.youku.framework.utils.Log;

import java.io.IOException;

/**
 * 录音符号 MediaRecorder.getMaxAmplitude() 16位PCM 最大值为32767 当输出是静音时为0
 */
public class AudioRecorder {

	final String TAG = "AudioRecorder";

	private MediaRecorder mRecorder = null;
	/**
	 * Reset to zero when a recording starts, so smoothing never carries over from an earlier
	 * recording.
	 */
	private double mEMA = 0.0;
	/**
	 * Weight of the newest sample; the previous average keeps 0.4.
	 */
	private static final double EMA_FILTER = 0.6;
	public static final int VOICE_RECORD_IDLE = 0;
	public static final int VOICE_RECORD_START = 1;
	public static final int VOICE_RECORD_PAUSE = 2;
	private int mVoiceRecordStatus = VOICE_RECORD_IDLE;

	private long mStartRecordTime = 0;
	private long mPauseRecordTime = 0;
	private float mPauseDuration = 0;
	private float mDuration;
	private String mLastFilePath;
	
	/**
	 * 开始录音
	 * 
	 * @param absName 语音文件路径
	 */
	public void start(String absName) {
		mVoiceRecordStatus = VOICE_RECORD_START;
		// The status is set to START first and reverted to IDLE when storage is not mounted, when
		// a recorder already exists, or when prepare or start throws.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mVoiceRecordStatus = VOICE_RECORD_IDLE;
		} else if (mRecorder == null) {
			mDuration = 0;
			mPauseDuration = 0;
			Log.i(TAG, "start " + absName);
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(absName);
			mLastFilePath = absName;
			mStartRecordTime = System.currentTimeMillis();

			try {
				mRecorder.prepare();
				mRecorder.start();
				mEMA = 0.0;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mVoiceRecordStatus = VOICE_RECORD_IDLE;
				mRecorder.release();
				mRecorder = null;
			} catch (IOException e) {
				e.printStackTrace();
				mVoiceRecordStatus = VOICE_RECORD_IDLE;
				mRecorder.release();
				mRecorder = null;
			}
		} else {
			mVoiceRecordStatus = VOICE_RECORD_IDLE;
		}
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		Log.i(TAG, "stop " + mLastFilePath);
		if (mRecorder != null) {
			// Milliseconds minus paused time: started at 0, paused from 2000 to 3000, stopped at
			// 5000 gives 4000.
			mDuration = System.currentTimeMillis() - mStartRecordTime
					- mPauseDuration;
			try {
				// Exceptions from stop are swallowed so the recorder is still released and
				// cleared.
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
		mVoiceRecordStatus = VOICE_RECORD_IDLE;
	}

	public void pause() {
		if (mRecorder != null) {
			mVoiceRecordStatus = VOICE_RECORD_PAUSE;
			mPauseRecordTime = System.currentTimeMillis();
			mRecorder.pause();
		}
	}
	public void start() {
		if (mRecorder != null) {
			mVoiceRecordStatus = VOICE_RECORD_START;
			// Adds the length of this pause, e.g. paused at 2000 and resumed at 3000 adds 1000.
			mPauseDuration += System.currentTimeMillis() - mPauseRecordTime;
			mRecorder.resume(); 
		}
	}
	/**
	 * 当前最大振幅除以 2700，未录音时为 0
	 */
	public double getAmplitude() {
		// getMaxAmplitude returns the peak since its previous call, so each poll reads a fresh
		// peak; e.g. 5400 gives 2.0.
		return mRecorder != null ? (mRecorder.getMaxAmplitude() / 2700.0) : 0;
	}

	/**
	 * 指数滑动平均后的振幅
	 */
	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// Example: with mEMA 0 and two samples of 2.0, the result is 1.2 and then 0.6*2.0 +
		// 0.4*1.2 = 1.68.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}

	/**
	 * 是否录音状态
	 */
	public boolean isRecording() {
		return mVoiceRecordStatus == VOICE_RECORD_START;
	}

	/**
	 * 录音时长
	 */
	public float getDuration() {
		return mDuration;
	}

	public String getLastFilePath() {
		return mLastFilePath;
	}
	
}
