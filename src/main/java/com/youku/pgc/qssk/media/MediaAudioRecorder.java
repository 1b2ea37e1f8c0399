/*
 * Records mono 16-bit PCM at 44.1 kHz from the microphone on a worker thread. Each read chunk goes
 * to MediaEncodeMuxer, stamped with the muxer's current presentation time. A volatile state is
 * written by the synchronized start, pause, stop and release methods and read by the loop. While
 * idle, the thread waits on a shared lock until start, stop or release wakes it. The intended
 * order is construct, start, optionally pause and start again, stop, then release once isStopped
 * is true.
 */
package com.youku.pgc.qssk.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.youku.framework.utils.Log;

/**
 * 
 * 音频录制类
 * 
 */
public class MediaAudioRecorder {

    private static final String TAG = "MediaAudioRecorder";
    private static final boolean VERBOSE = true;

    /** 录制的采样率 */
    public static int SAMPLE_RATE_IN_HZ = 44100;

    /** 录制的音频通道 */
    public static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;

    /** 音频录制的格式 */
    public static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /** 配置buffer大小 */
    public static int AUDIO_SIZE = 1024;
    /**
     * Platform minimum raised to at least AUDIO_SIZE; a negative error result also becomes 1024.
     * It sizes the AudioRecord and the shared buffer, but each read asks for only AUDIO_SIZE
     * bytes: 1024 bytes is 512 samples, about 11.6 ms at 44100 Hz.
     */
    public int mMinBufferSize;
    /** AudioRecord录音对象 */
    private AudioRecord mAudioRecord;

    private MediaEncodeMuxer encodeMuxer;
    /** 音频录制的线程 */
    private AudioRecorderRunnable mAudioRecordRunnable;

    /**
     * Counts reads since the loop last went idle; reset to 0 each time it idles.
     */
    public int frameCount;

    private final int STOPPED = 0;
    private final int RUNNING = 1;
    private final int PAUSING = 2;
    private final int STOPPING = 3;
    private final int QUIT = 4;

    /**
     * Volatile so the worker sees state changes made by the synchronized methods without taking
     * the instance monitor.
     */
    private volatile int mRunType = STOPPED;

    /**
     * Monitor the idle worker waits on; separate from the instance monitor used by the
     * synchronized methods.
     */
    private Object lock = new Object();

    /**
     * Allocated by the runnable's constructor and reused for every read and for the end-of-stream
     * call in stop.
     */
    private byte[] buffer = null;
    /**
     * Timestamp of the last chunk sent; stop from PAUSING uses it to stamp the end of stream.
     */
    private Long lastFrameUs = 0L;

    /**
     * 初始化音频录制信息
     * 
     * @param encodeMuxer 音频编码、数据混合器
     */
    public MediaAudioRecorder(MediaEncodeMuxer encodeMuxer) throws AudioRecorderException {
        try {
            frameCount = 0;
            this.encodeMuxer = encodeMuxer;
            mMinBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG,
                    AUDIO_FORMAT);
            if (mMinBufferSize < AUDIO_SIZE) {
                mMinBufferSize = AUDIO_SIZE;
            }
            this.mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                    CHANNEL_CONFIG, AUDIO_FORMAT, mMinBufferSize);
            this.mAudioRecordRunnable = new AudioRecorderRunnable(mMinBufferSize);
            // The worker starts at once, finds STOPPED and waits on lock until start is called.
            new Thread(mAudioRecordRunnable).start();
        } catch (Exception e) {
            e.printStackTrace();
            throw new AudioRecorderException("AudioRecorder >> record prepard failed");
        }

    }

    /**
     * 判断当前是否已停止录制
     * 
     * @return
     */
    public boolean isStopped() {
        return mRunType == STOPPED;
    }

    public boolean isQuit() {
        return mRunType == QUIT;
    }

    /**
     * 启动音频录制
     */
    public synchronized void start() {
        log_i("MusicRecorder start");
        // A start while running or stopping, or after QUIT, is ignored; from PAUSING or STOPPED,
        // recording starts again.
        if (mRunType == RUNNING || mRunType == STOPPING || mRunType == QUIT) {
            log_i("log startting already");
        } else {
            // State is set before taking lock, and the worker rechecks it under that lock before
            // waiting, so a start made just before it waits is not lost.
            mRunType = RUNNING;
            synchronized (lock) {
                this.mAudioRecord.startRecording();
                lock.notifyAll();
            }
        }
    }

    /**
     * 暂停当前的音频录制
     */
    public synchronized void pause() {
        log_i("MusicRecorder pause");
        if (mRunType == RUNNING) {
            // Only the flag changes; the loop sees it, stops the AudioRecord and waits, and no end
            // of stream is sent.
            mRunType = PAUSING;
        } else {
            Log.d(TAG, "MusicRecorder not start");
        }
    }

    /**
     * 停止音频录制
     */
    public synchronized void stop() {
        log_i("MusicRecorder stop");
        if (mRunType == RUNNING) {
            // The loop then makes one more read, sends it as end of stream, stops the AudioRecord
            // and sets STOPPED itself.
            mRunType = STOPPING;
        } else if (mRunType == PAUSING) {
            // No further read will come, so the end of stream is sent here with zero length, 30 s
            // past the last chunk: lastFrameUs 5,000,000 gives 35,000,000.
            mRunType = STOPPED;
            log_i("last audio in stop " + (lastFrameUs + 1000000 * 30));
            encodeMuxer.sendAudioToEncoder(true, buffer, 0, lastFrameUs + 1000000 * 30);
            synchronized (lock) {
                // Wakes the worker, which finds STOPPED and goes back to waiting.
                lock.notify();
            }
        } else {
            log_i("MusicRecorder is stopped");
        }
    }

    public synchronized void release() {
        log_i("MusicRecorder release");
        // Ignored unless STOPPED; after stop from RUNNING, wait for isStopped before releasing.
        if (mRunType != STOPPED) {
            Log.d(TAG, "MusicRecorder not stopped");
        } else {
            // The woken worker stops and releases the AudioRecord, sets the field to null and ends
            // its loop.
            mRunType = QUIT;
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * 音频录制的线程
     */
    final class AudioRecorderRunnable implements Runnable {

        private int bufferSize = 0;

        /**
         * 音频录制的构造函数
         * 
         * @param bufferSize
         */
        public AudioRecorderRunnable(int bufferSize) {
            this.bufferSize = bufferSize;
            buffer = new byte[this.bufferSize];
        }

        @Override
        public void run() {
            try {
                int readSize = 0;

                while (true) {
                    if (mRunType == RUNNING || mRunType == STOPPING) {
                        readSize = mAudioRecord.read(buffer, 0, AUDIO_SIZE);
                        frameCount++;
                        // The first read after each idle period is dropped and never sent to the
                        // muxer.
                        if (frameCount == 1) {
                            log_i("drop first " + encodeMuxer.getPresentationTimeUs());
                            continue;
                        }
                        boolean endOfStream = false;
                        if (mRunType == STOPPING) {
                            endOfStream = true;
                        }
                        if (encodeMuxer != null) {
                            if (frameCount == 2)
                                log_i("first audio " + encodeMuxer.getPresentationTimeUs());
                            // The timestamp comes from the muxer's clock at send time, not from
                            // the number of samples read.
                            lastFrameUs = encodeMuxer.getPresentationTimeUs();
                            if (endOfStream) {
                                log_i("last audio " + String.valueOf(lastFrameUs));
                            }
                            encodeMuxer.sendAudioToEncoder(endOfStream, buffer, readSize,
                                    lastFrameUs);
                        } else {
                            if (endOfStream) {
                                log_i("last audio missing encodeMuxer == null");
                            }
                        }

                        // The loop itself moves STOPPING to STOPPED after the final chunk.
                        if (endOfStream) {
                            log_i("last audio end");
                            mAudioRecord.stop();
                            mRunType = STOPPED;
                            Log.i(TAG, "MusicRecorder mAudioRecord stop and STOPPED ");
                        }
                    } else {
                        synchronized (lock) {
                            frameCount = 0;
                            // Recheck under the lock, so a start made just before this point keeps
                            // the worker running.
                            if (mRunType == RUNNING || mRunType == STOPPING) {
                                continue;
                            }
                            mAudioRecord.stop();
                            Log.i(TAG, "MusicRecorder wait");
                            // If release already set QUIT, the wait is skipped so the thread does
                            // not sleep with no one left to wake it.
                            if (!isQuit()) {
                                lock.wait();
                            }
                            Log.i(TAG, "MusicRecorder wait end ");
                            if (isQuit()) {
                                mAudioRecord.stop();
                                mAudioRecord.release();
                                mAudioRecord = null;
                                Log.i(TAG, "MusicRecorder mAudioRecord stop and break ");
                                break;
                            }
                            Log.i(TAG, "MusicRecorder thread start");
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception moves the state to QUIT and releases the recorder; the catch sits
                // outside the loop, so the thread ends.
                e.printStackTrace();
                mRunType = QUIT;
                mAudioRecord.stop();
                mAudioRecord.release();
            }
        }
    }

    /**
     * Thrown by the constructor when setup fails; the cause is printed but not attached.
     */
    final class AudioRecorderException extends Exception {

        public AudioRecorderException(String detailMessage) {
            super(detailMessage);
        }

    }

    private void log_i(String msg) {
        if (VERBOSE)
            Log.i(TAG, msg);
    }

}
