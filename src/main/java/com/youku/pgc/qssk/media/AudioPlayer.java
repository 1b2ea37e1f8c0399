package com.youku.pgc.qssk.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.youku.framework.utils.Log;
import com.youku.pgc.constant.ImageLoaderConfig;
import com.youku.pgc.utils.PathUtils;
import com.youku.pgc.utils.SplashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AudioPlayer {
    private final static String TAG = "AudioPlayer";
    
    public static final String AUDIO_CACHE_FOLDER = "/youku/pgc/audios/";

    // cache audio message
    private final int AUDIO_DOWNLOAD_OK = 0x000FFFF0;
    /**
     * These two, paired with AUDIO_DOWNLOAD_OK, are the only message codes handler acts on; each
     * message carries the requested URL as obj.
     */
    private final int AUDIO_DOWNLOAD_FAIL = 0x000FFFF1;
    
    // player state
    private final int AUDIO_PLAYER_STATE_IDLE = 0;
    /**
     * mCurrentState takes these values; only PREPARED and STARTED count as a playback state, which
     * gates both stop() in release and start().
     */
    private final int AUDIO_PLAYER_STATE_PREPARED = 1;
    private final int AUDIO_PLAYER_STATE_STARTED = 2;
    private final int AUDIO_PLAYER_STATE_COMPLETED = 3;
    private final int AUDIO_PLAYER_STATE_ERROR = 4;
 
    private int mCurrentState = 0;
    private int mTargetState = 0;
    /**
     * Null whenever no clip is loaded; release sets it back to null.
     */
    private MediaPlayer mMediaPlayer = null;
    
    // play url
    private String  mPlayUrl;
    private String  mPlayPath;
    
    // listener
    private AudioPlayerListener mListener;
    
    /**
     * 设置audioPlayerlistener
     */
    public void setListener(AudioPlayerListener listener) {
        // Replacing one listener with a different one sends onAudioStop to the old one first;
        // setting the same listener again sends nothing.
        if (listener != mListener && mListener != null) {
            mListener.onAudioStop();
        }
        mListener = listener;
    }
    
    /**
     * 播放状态
     */
    public boolean isPlaying() {
        boolean ret = false;
        try {
            // MediaPlayer.isPlaying throws IllegalStateException in some states, so any exception
            // is caught here and reported as not playing.
            ret = mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }
    
    /**
     * 停止播放
     */
    public void stopPlay() {
        // Only a player that is actually playing is released; a prepared but unstarted player is
        // left loaded, and the listener is not notified.
        if (isPlaying()) {
            releaseInThread();
        }
    }
    
    /**
     * 初始化播放器数据
     */
    private void initMediaplayer() {
        if (mMediaPlayer != null) {
            // Any earlier player is released first, which also sends onAudioStop before openAudio
            // sends onAudioStart.
            releaseInThread();
        }
        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                releaseInThread();
                return true;
            }

        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                releaseInThread();
                // releaseInThread has just reset the state to IDLE; it is then overwritten with
                // COMPLETED.
                mCurrentState = AUDIO_PLAYER_STATE_COMPLETED;
            }
        });
        mCurrentState = AUDIO_PLAYER_STATE_IDLE;
    }
    
    /**
     * 退出播放
     */
    private void releaseInThread() {
        release(true);
        if (mListener != null) {
            mListener.onAudioStop();
        }
    }

    /**
     * 释放播放器
     */
    private void release(boolean cleartargetstate) {
    	long timeBefore = System.currentTimeMillis();
        if (mMediaPlayer != null) {
            try {
                // stop() is called only in PREPARED or STARTED, since MediaPlayer throws
                // IllegalStateException when stopped from other states; release() runs in every
                // case.
                if (inPlaybackState()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            mMediaPlayer = null;
        }
        long timeAfter = System.currentTimeMillis();
        mCurrentState = AUDIO_PLAYER_STATE_IDLE;
        // Logs the elapsed time in seconds, e.g. 250 ms prints as 0.25s.
        Log.d(TAG, "RELEASE THE MEDIAPLAYER USED >>>> \t" + ((timeAfter - timeBefore) / 1000.0) + "s \t<<<<");
    }
    
    /**
     * 获取缓存的音频文件路径
     */
    public static String getAudioPath(String url) {
        // The generator maps the same URL to the same name each time, which is what lets
        // setAudioPath find an earlier download; the cache folder is created if it is missing.
        String mp3Name = ImageLoaderConfig.fileNameGenerator.generate(url);
        String filePath = PathUtils.getCachePath();
        File foler = new File(filePath);
        if (!foler.exists()) {
            foler.mkdirs();
        }
        return filePath + mp3Name;
    }
    
    /**
     * 打开音乐
     */
    private void openAudio() {
        try {
            initMediaplayer();
            // With a null path a fresh player is still created, but nothing is opened and the
            // listener hears nothing.
            if (mPlayPath != null) {
                if (mListener != null) {
                    mListener.onAudioStart();
                }
                Log.e(TAG, mPlayPath);
                File file = null;
                if (mPlayPath.startsWith("file://")) {
                    file = new File(mPlayPath.substring(7));
                } else {
                    file = new File(mPlayPath);
                }
                // The stream is closed as soon as setDataSource returns, before prepare runs.
                FileInputStream fis = new FileInputStream(file);
                try {
                    mMediaPlayer.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
                // prepare is synchronous and blocks the calling thread until the file is ready.
                mMediaPlayer.prepare();
                mCurrentState = AUDIO_PLAYER_STATE_PREPARED;
                start();
            }
        } catch (IOException ex) {
            // Each failure marks ERROR, but releaseInThread at once resets the state to IDLE and
            // sends onAudioStop, so the listener sees onAudioStart followed by onAudioStop.
            mCurrentState = AUDIO_PLAYER_STATE_ERROR;
            Log.e(TAG, "IOException", ex);
            ex.printStackTrace();
            releaseInThread();
        } catch (IllegalArgumentException ex) {
            mCurrentState = AUDIO_PLAYER_STATE_ERROR;
            Log.e(TAG, "IllegalArgumentException", ex);
            releaseInThread();
        } catch (SecurityException ex) {
            mCurrentState = AUDIO_PLAYER_STATE_ERROR;
            Log.e(TAG, "IllegalArgumentException", ex);
            releaseInThread();
        } catch (IllegalStateException ex) {
            mCurrentState = AUDIO_PLAYER_STATE_ERROR;
            Log.e(TAG, "IllegalArgumentException", ex);
            releaseInThread();
        }
    }
    
    /**
     * 是否在正常播放音乐状态
     */
    private boolean inPlaybackState() {
        int state[] = {AUDIO_PLAYER_STATE_PREPARED, AUDIO_PLAYER_STATE_STARTED};
        // For example, after completion the state is COMPLETED and the player is null, so this is
        // false.
        return (mMediaPlayer != null && inArray(mCurrentState, state));
    }
    
    /**
     * 查询此值是否在数组内
     */
    private boolean inArray(int value, int[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    
    /**
     * 开始播放
     */
    public void start() {
        // Starting works only once prepared; earlier calls just record STARTED as the target
        // state.
        if (inPlaybackState()) {
            try {
                mTargetState = AUDIO_PLAYER_STATE_IDLE;
                mMediaPlayer.start();
                mCurrentState = AUDIO_PLAYER_STATE_STARTED;
                Log.d(TAG, "playing " + mPlayPath);
            } catch (IllegalArgumentException ex) {
                mCurrentState = AUDIO_PLAYER_STATE_ERROR;
                ex.printStackTrace();
                Log.e(TAG, "start IllegalArgumentException");
            } catch (IllegalStateException ex) {
                mCurrentState = AUDIO_PLAYER_STATE_ERROR;
                ex.printStackTrace();
                Log.e(TAG, "start IllegalStateException");
            }
        } else {
            mTargetState = AUDIO_PLAYER_STATE_STARTED;
        }
    }
    
    /**
     * 退出播放
     */
    public void release() {
        releaseInThread();
    }
    
    /**
     * 开始播放指定音乐路径,若为 HTTP 网络路径 则会先缓存到本地
     */
    public void setAudioPath(final String url) {
        if (url != null) {
            mTargetState = AUDIO_PLAYER_STATE_IDLE;
            // Only urls beginning with "http:" or "https:", in any case, are downloaded; anything
            // else is opened as a local path right away.
            if (!url.toUpperCase().startsWith("HTTP:") && !url.toUpperCase().startsWith("HTTPS:")) {
                mPlayPath = url;
                openAudio();
            } else {
                // Records the latest remote request; handler compares download results against
                // this exact object.
                mPlayUrl = url;
                final String fileName = getAudioPath(url);
                final String downloadUrl = url;
                File f = new File(fileName);
                // Even with the file already cached, opening goes through handler, so remote clips
                // are always opened by handleMessage.
                if (f.exists()) {
                    // 文件在，直接初始化播放器
                    Message message = new Message();
                    message.what = AUDIO_DOWNLOAD_OK;
                    message.obj = url;
                    handler.sendMessage(message);
                } else {
                    if (mListener != null) {
                        // Sent only when a download is needed, never for local paths or cached
                        // files.
                        mListener.onAudioStartDownload();
                    }
                    // 文件不在，需要先下载
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            InputStream is = null;
                            OutputStream os = null;
                            try {
                                URL myUrl = new URL(downloadUrl);
                                URLConnection conn = myUrl.openConnection();
                                is = conn.getInputStream();
                                int len;
                                byte[] bs = new byte[1024];
                                // Writes straight to the final cache file in 1 KB chunks; on any
                                // failure both streams are closed and the partial file is deleted,
                                // so a later call does not mistake it for a finished download.
                                os = new FileOutputStream(fileName);
                                while ((len = is.read(bs)) != -1) {
                                    os.write(bs, 0, len);
                                }
                                os.close();
                                os = null;
                                is.close();
                                is = null;
                                Message message = new Message();
                                message.what = AUDIO_DOWNLOAD_OK;
                                message.obj = downloadUrl;
                                // downloadUrl is the same String object as url and mPlayUrl, so
                                // the handler's reference check matches unless a newer remote
                                // request has replaced mPlayUrl.
                                handler.sendMessage(message);
                            } catch (Exception ex) {
                                SplashUtils.closeSilently(os);
                                SplashUtils.closeSilently(is);
                                new File(fileName).delete();
                                Message message = new Message();
                                message.what = AUDIO_DOWNLOAD_FAIL;
                                message.obj = downloadUrl;
                                handler.sendMessage(message);
                                Log.e(TAG, "Exception:" + ex);
                            }
                        }
                    }).start();

                }
            }
        }
    }
    
    /**
     * 下载handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case AUDIO_DOWNLOAD_OK:
                if (msg.obj instanceof String) {
                    String url = (String) msg.obj;
                    // Reference equality: only the String object from the latest remote
                    // setAudioPath call matches, and an equal string from an earlier call does
                    // not.
                    if (url == mPlayUrl) {
                        mPlayPath = "file://" + getAudioPath(url);
                        openAudio();
                    }
                }
                break;

            case AUDIO_DOWNLOAD_FAIL:
                // A failed download notifies the listener only when it belongs to the current
                // remote URL.
                if (msg.obj == mPlayUrl && mListener != null) {
                    mListener.onAudioStop();
                }
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Listener Interface
     */
    public interface AudioPlayerListener {
        /**
         * onAudioStartDownload fires only when a remote file has to be fetched. onAudioStart fires
         * when openAudio has a path. onAudioStop fires on every releaseInThread, on a listener
         * replacement and on a failed current download.
         */
        public void onAudioStartDownload();
        public void onAudioStart();
        public void onAudioStop();
    }
}
