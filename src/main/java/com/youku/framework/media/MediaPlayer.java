/*
 * Plays a list of media chunks through one android.media.MediaPlayer as though they formed a
 * single timeline. setVideoPath hands the path to PLSEXTM3UPathParser, which fills the chunk list
 * or adds the whole path as one chunk, then opens chunk 0 through openVideo and prepareAsync. The
 * platform player calls back into this object: onCompletion moves to the next chunk via
 * changeVideo, and onPrepared starts that chunk by itself, since only the first preparation of a
 * playlist is reported to the listener. Seeks and positions use whole-timeline values, turned into
 * chunk-local ones by subtracting the chunk's start position. The callbacks and public calls share
 * their state through the fields.
 */
package com.youku.framework.media;

import android.content.Context;
import android.view.SurfaceHolder;

import com.youku.framework.utils.Log;

import java.io.IOException;
import java.util.LinkedList;

public class MediaPlayer implements
    android.media.MediaPlayer.OnPreparedListener, 
    android.media.MediaPlayer.OnBufferingUpdateListener,
    android.media.MediaPlayer.OnCompletionListener, 
    android.media.MediaPlayer.OnErrorListener, 
    android.media.MediaPlayer.OnVideoSizeChangedListener, 
    android.media.MediaPlayer.OnInfoListener, 
    android.media.MediaPlayer.OnSeekCompleteListener {
    
    private static final String TAG = MediaPlayer.class.getSimpleName();

    /**
     * Values kept in mCurrentState; start, pause, stop, the callbacks and the exception handlers
     * move between them, and isInPlaybackState reads them.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Values of mSeekState: DELAY means a seek waits for onPrepared, IN_PROGRESS means the
     * platform player is seeking, IDLE means neither.
     */
    private static final int SEEKING_IDLE = 0;
    private static final int SEEKING_DELAY = 1;
    private static final int SEEKING_IN_PROGRESS = 2;

    /**
     * Null before the first open and right after releaseInThread hands the old instance to a
     * background thread; isPlayerIdle reports exactly this.
     */
    private android.media.MediaPlayer mMediaPlayer = null;
    private MediaPlayerListener mMediaPlayerListener;

    private SurfaceHolder mSurfaceHolder = null;

    private String mPlayUri = null;
    private Context mContext = null;
    private LinkedList<SFChunkMediaFile> mChunkFiles = new LinkedList<SFChunkMediaFile>();
    /**
     * Index into mChunkFiles of the chunk being played; -1 means none, and getCurrentPosition and
     * seekTo do nothing then.
     */
    private int mCurIndex = -1;
    /**
     * Cached total duration; -1 means not yet known, so getDuration computes it again.
     */
    private int mDuration = -1;
    private int mCurrentState = STATE_IDLE;
    /**
     * Chunk-local target kept until the chunk is prepared; also returned by _getCurrentPosition
     * while no live position can be read.
     */
    private int mSeekWhenPrepared = 0;
    /**
     * Whole-timeline target of a seek requested while another seek is running; onSeekComplete
     * issues it when mSeekRepeated is set.
     */
    private int mSeekWhenSeekOk = 0;
    private int mSeekState = SEEKING_IDLE;
    private boolean mSeekRepeated = false;
    /**
     * True from a successful changeVideo until onPrepared, so isPlaying stays true and
     * isInPlaybackState accepts the preparing state during a chunk switch.
     */
    private boolean mVideoChangeing = false;
    /**
     * False until onPrepared has been reported to the listener once; after that each preparation
     * is a chunk switch and starts playback by itself.
     */
    private boolean mIsPlaylistPrepared = false;

    public MediaPlayer(Context context) {
        mContext = context;
    }

    public android.media.MediaPlayer getRawMediaPlayer() {
        return mMediaPlayer;
    }
    
    public int getCurrentState() {
        return mCurrentState;
    }

    public void setMediaPlayerListener(MediaPlayerListener mListener) {
        mMediaPlayerListener = mListener;
    }

    /**
     * Opens a single URI directly without touching the chunk list; setVideoPath uses it for chunk
     * 0.
     */
    public void _setVideoPath(String path) {
        mPlayUri = path;
        openVideo();
    }

    public void setSurfaceHolder(SurfaceHolder sh) {
        mSurfaceHolder = sh;
    }

    @Override
    public void onPrepared(android.media.MediaPlayer mp) {
        // A chunk switch is finished here, so the flag that masks the preparing state is cleared
        // before any deferred seek runs.
        mCurrentState = STATE_PREPARED;
        mVideoChangeing = false;
        
        // A seek made while preparing, or one set up by _seekTo for a new chunk, is issued now
        // with its chunk-local target.
        if (mSeekState == SEEKING_DELAY) {
            mSeekState = SEEKING_IN_PROGRESS;
            _seekToInner(mSeekWhenPrepared);
        }

        if (!mIsPlaylistPrepared) {
            if (mMediaPlayerListener != null && mp == mMediaPlayer) {
                mMediaPlayerListener.onPrepared(this);
            }
            mIsPlaylistPrepared = true;
        } else {
            start();
        }

        Log.d(TAG, "onPrepared");
    }
    
    @Override
    public void onSeekComplete(android.media.MediaPlayer mp) {
        // A new request that arrived during the finished seek replaces it, and the listener hears
        // only about the final seek.
        mSeekState = SEEKING_IDLE;
        if (mSeekRepeated) {
            mSeekRepeated = false;
            _seekTo(mSeekWhenSeekOk);
        } else if (mMediaPlayerListener != null) {
            mMediaPlayerListener.onSeekComplete(this);
        }
        Log.d(TAG, "onSeekComplete");
    }

    @Override
    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
        if (mMediaPlayerListener != null) {
            mMediaPlayerListener.onError(this, what, extra);
        }
        releaseMediaplayer();
        Log.d(TAG, "onError");
        return true;
    }

    @Override
    public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
        if (mMediaPlayerListener != null) {
            mMediaPlayerListener.onVideoSizeChanged(this, width, height);
        }
        Log.d(TAG, "onVideoSizeChanged");
    }

    @Override
    public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
        if (mMediaPlayerListener != null) {
            mMediaPlayerListener.onInfo(this, what, extra);
        }
        Log.d(TAG, "onInfo");
        return true;
    }

    /**
     * Returns false only when the URI or the surface is missing; a setup exception is reported
     * through the listener and STATE_ERROR but still returns true. The old player is released in
     * the background and a fresh one created, so callbacks from the old instance can be told apart
     * by identity in onPrepared.
     */
    public boolean openVideo() {
        if (mPlayUri == null || mSurfaceHolder == null) {
            return false;
        }
        
        // False keeps mPlayUri, which _setVideoPath has just set.
        _release(false);
        initMediaplayer();

        try {
            mMediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            Log.d(TAG, "setDataSource " + mPlayUri);
            mMediaPlayer.setDataSource(mPlayUri);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IllegalArgumentException e) {
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onError(this, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "openVideo IllegalArgumentException");
        } catch (IllegalStateException e) {
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onError(this, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "openVideo IllegalStateException");
        } catch (IOException e) {
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onError(this, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "openVideo IOException");
        }
        
        Log.d(TAG, "openVideo");
        return true;
    }
    
    /**
     * Moves to chunk mCurIndex on the existing player instead of creating a new one:
     * initMediaplayer resets it, and mPlayUri becomes that chunk's URI. The null check on mPlayUri
     * means a chunk can only be switched after a first open.
     */
    private boolean changeVideo() {
        if (mPlayUri == null || mSurfaceHolder == null) {
            return false;
        }
        
        initMediaplayer();
        mPlayUri = getMediaChunk(mCurIndex).getUri();
        
        try {
            mMediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(mPlayUri);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            // Set only after prepareAsync returned, so a failed switch does not leave isPlaying
            // reporting true.
            mVideoChangeing = true;

            mCurrentState = STATE_PREPARING;
        } catch (IllegalArgumentException e) {
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onError(this, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "openVideo IllegalArgumentException");
        } catch (IllegalStateException e) {
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onError(this, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "openVideo IllegalStateException");
        } catch (IOException e) {
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onError(this, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "openVideo IOException");
        }

        Log.d(TAG, "openVideo");
        return true;
    }

    /**
     * Creates the player and registers this object for all seven callbacks when none exists, or
     * resets the existing one back to idle; returns true in every case, with failures shown only
     * by STATE_ERROR.
     */
    protected boolean initMediaplayer() {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new android.media.MediaPlayer();
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);
                mMediaPlayer.setOnSeekCompleteListener(this);
                mMediaPlayer.setOnInfoListener(this);
                mMediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            } else {
                mMediaPlayer.reset();
            }

            mCurrentState = STATE_IDLE;
        } catch (IllegalArgumentException e) {
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "initMediaplayer IllegalArgumentException");
        } catch (IllegalStateException e) {
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "initMediaplayer IllegalStateException");
        }

        Log.d(TAG, "initMediaplayer");
        return true;
    }
    
    /**
     * Returns every playlist field to its starting value; release calls it after the player has
     * been handed off for release.
     */
    private void resetData() {
        mPlayUri = null;
        mChunkFiles.clear();
        mDuration = -1;
        mCurIndex = -1;
        mSeekState = SEEKING_IDLE;
        mSeekWhenSeekOk = 0;
        mSeekWhenPrepared = 0;
        mSeekRepeated = false;
        mIsPlaylistPrepared = false;
        mCurrentState = STATE_IDLE;
    }

    protected void releaseMediaplayer() {
        if (mMediaPlayer != null) {
            try {
                releaseInThread();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.d(TAG, "releaseMediaplayer IllegalStateException");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.d(TAG, "releaseMediaplayer IllegalStateException");
            }
        }
        Log.d(TAG, "releaseMediaplayer");
    }

    /**
     * Returns the platform player's duration, or 0 when not in a playback state; used by
     * getDuration only when the chunks carry no positive durations.
     */
    private int _getDuration() {
        int ret = 0;
        
        try {
            if (isInPlaybackState()) {
                ret = mMediaPlayer.getDuration();
            }
            return ret;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "getDuration IllegalArgumentException");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "getDuration IllegalStateException");
        }
        
        Log.d(TAG, "getDuration");
        return ret;
    }

    /**
     * Returns the chunk-local position, or mSeekWhenPrepared while a chunk switch is running or no
     * player is ready, so a pending seek target is shown instead of a stale position.
     */
    private int _getCurrentPosition() {
        try {
            if (isInPlaybackState() && !mVideoChangeing) {
                return mMediaPlayer.getCurrentPosition();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.d(TAG, "getCurrentPosition IllegalArgumentException");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "getCurrentPosition IllegalStateException");
        }

        Log.d(TAG, "getCurrentPosition");
        return mSeekWhenPrepared;
    }

    /**
     * -1 without a player or when the platform call throws.
     */
    public int getVideoWidth() {
        try {
            if (mMediaPlayer != null) {
                return mMediaPlayer.getVideoWidth();
            }
            return -1;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.d(TAG, "getVideoWidth IllegalArgumentException");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "getVideoWidth IllegalStateException");
        }

        Log.d(TAG, "getVideoWidth");
        return -1;
    }

    public int getVideoHeight() {
        try {
            if (mMediaPlayer != null) {
                return mMediaPlayer.getVideoHeight();
            }
            return -1;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.d(TAG, "getVideoHeight IllegalArgumentException");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "getVideoHeight IllegalStateException");
        }

        Log.d(TAG, "getVideoHeight");
        return -1;
    }

    /**
     * Called by onPrepared for every chunk after the first preparation; any throw marks the
     * wrapper as STATE_ERROR.
     */
    public void start() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                mCurrentState = STATE_PLAYING;
            }
        } catch (IllegalArgumentException e) {
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "start IllegalArgumentException");
        } catch (IllegalStateException e) {
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "start IllegalStateException");
        }

        Log.d(TAG, "start");
    }

    public void pause() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        } catch (IllegalArgumentException e) {
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "pause IllegalArgumentException");
        } catch (IllegalStateException e) {
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "start IllegalStateException");
        }
        Log.d(TAG, "pause");
    }

    /**
     * Only acts in a playback state; afterwards the state is IDLE, so isInPlaybackState refuses
     * further position and seek calls.
     */
    public void stop() {
        try {
            if (isInPlaybackState()) {
                mMediaPlayer.stop();
                mCurrentState = STATE_IDLE;
            }
        } catch (IllegalArgumentException e) {
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "stop IllegalArgumentException");
        } catch (IllegalStateException e) {
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "stop IllegalStateException");
        }
        
        Log.d(TAG, "stop");
    }

    public void _release() {
        _release(true);
    }
    
    /**
     * Marks the wrapper idle and gives up the player at once; true also forgets the URI, which
     * makes openVideo and changeVideo return false until a new path is set.
     */
    public void _release(boolean cleartargeturi) {
        mCurrentState = STATE_IDLE;
        releaseInThread();
        if (cleartargeturi) {
            mPlayUri = null;
        }
        Log.d(TAG, "release");
    }
    
    /**
     * Clears the field before the background release starts, so calls on this thread see no player
     * instead of one being torn down. getClass() inside the Runnable returns the same Class for
     * every instance, so releases run one at a time.
     */
    private void releaseInThread() {
        final android.media.MediaPlayer toReleasePlayer = mMediaPlayer;
        mMediaPlayer = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toReleasePlayer != null) {
                        synchronized (getClass()) {
                            toReleasePlayer.reset();
                            toReleasePlayer.release();
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.d(TAG, "releaseInThread IllegalStateException");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.d(TAG, "releaseInThread IllegalStateException");
                }
            }
        }).start();
        Log.d(TAG, "releaseInThread");
    }

    private void _reset() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
        } catch (IllegalArgumentException e) {
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "reset IllegalArgumentException");
        } catch (IllegalStateException e) {
            mCurrentState = STATE_ERROR;
            e.printStackTrace();
            Log.d(TAG, "reset IllegalStateException");
        }

        Log.d(TAG, "reset");
    }

    public boolean isPlaying() {
        try {
            if (mMediaPlayer != null) {
                // During a chunk switch the prepared-but-not-started player reports not playing,
                // so true is returned to keep the switch invisible to callers.
                return mVideoChangeing ? true : mMediaPlayer.isPlaying();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.d(TAG, "isPlaying IllegalArgumentException");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "isPlaying IllegalStateException");
        }
        return false;
    }
    
    public boolean isPlayerIdle() {
        return mMediaPlayer == null ? true : false;
    }

    public boolean isInPlaybackState() {
        // Preparing counts as a playback state only during a chunk switch, where the previous
        // position stays meaningful; error, idle and no player never count.
        return (mMediaPlayer != null
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && (mCurrentState != STATE_PREPARING || (mCurrentState == STATE_PREPARING && mVideoChangeing)));
    }

    public void setVideoPath(String path) {
        setVideoPath(path, false);
    }
    
    /**
     * With checkExists true and chunks already loaded, the call does nothing; otherwise the list
     * is rebuilt from the path and chunk 0 is opened. A path the parser rejects leaves the list
     * empty and nothing is opened.
     */
    public void setVideoPath(String path, boolean checkExists) {
        if (path == null) {
            return;
        }
        
        if (!checkExists || mChunkFiles.isEmpty()) {
            mChunkFiles.clear();
            PLSEXTM3UPathParser.parse(this, path);
            
            if (!mChunkFiles.isEmpty()) {
                mCurIndex = 0;
                _setVideoPath(getMediaChunk(mCurIndex).getUri());
            }
        }
    }
    
    /**
     * Reached only after the last chunk; the listener is told before the player is released.
     */
    private void _onCompletion(android.media.MediaPlayer mp) {
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        if (mMediaPlayerListener != null) {
            mMediaPlayerListener.onCompletion(this);
        }
        Log.d(TAG, "onCompletion");
        releaseMediaplayer();
    }

    @Override
    public void onCompletion(android.media.MediaPlayer mp) {
        // Between chunks the next one is opened with no pending seek, and onPrepared then starts
        // it without a listener call.
        if (hasMoreMediaChunk()) {
            mCurIndex++;
            mSeekWhenSeekOk = 0;
            mSeekWhenPrepared = 0;
            changeVideo();
        } else {
            _onCompletion(mp);
        }
    }

    private void _onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
        if (mMediaPlayerListener != null) {
            mMediaPlayerListener.onBufferingUpdate(this, percent);
        }
        Log.d(TAG, "onBufferingUpdate");
    }

    @Override
    public void onBufferingUpdate(android.media.MediaPlayer mp,
            int percent) {
        // Turns the current chunk's buffered percent into a percent of the whole timeline.
        // Example: chunk start 10, duration 20, total 60, percent 50 gives (20*50 + 10*100)/60 =
        // 33. A chunk of unknown duration uses the total in its place.
        SFChunkMediaFile sf = getMediaChunk(mCurIndex);
        int totalduration;
        if (sf != null) {
            totalduration = getDuration();
            if (totalduration > 0) {
                int chunkDuration = sf.getDuration() >= 0 ? sf.getDuration() : totalduration;
                int perlc = (chunkDuration * percent + (sf.getStartPosition() * 100)) / totalduration;
                _onBufferingUpdate(mp, perlc);
            }
        }
    }

    /**
     * The total is computed once and cached until resetData or setDuration; a player duration that
     * is not yet positive is returned without being cached. It is the sum of the
     * positive chunk durations, or the player's own duration when that sum is not positive. It is
     * -1 with no chunks.
     */
    public int getDuration() {
        if (mDuration < 0) {
            if (mChunkFiles.isEmpty()) {
                return -1;
            }
            
            int tmpDuration = 0;
            for (SFChunkMediaFile mf : mChunkFiles) {
                tmpDuration += mf.getDuration() > 0 ? mf.getDuration() : 0;
            }
            
            if (tmpDuration <= 0) {
                tmpDuration = _getDuration();
                if (tmpDuration <= 0) {
                    return tmpDuration;
                }
                mDuration = tmpDuration;
            } else {
                mDuration = tmpDuration;
            }
        }
        
        return mDuration;
    }

    /**
     * Returns the whole-timeline position: a queued seek target while mSeekRepeated is set, else
     * the chunk-local position plus the chunk's start; -1 when mCurIndex is outside the chunk
     * list.
     */
    public int getCurrentPosition() {
        int ret = -1;
        if (isInvalidIndex(mCurIndex)) {
            if (mSeekRepeated) {
                ret = mSeekWhenSeekOk;
            } else {
                ret = _getCurrentPosition();
                if (ret >= 0) {
                    ret += getMediaChunk(mCurIndex).getStartPosition();
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Seeks at once only when prepared or later; otherwise the target is stored and onPrepared
     * issues it.
     */
    private void _seekToInner(int msec) {
        if (isInPlaybackState() && mCurrentState != STATE_PREPARING) {
            try {
                mSeekState = SEEKING_IN_PROGRESS;
                mMediaPlayer.seekTo(msec);
            } catch (IllegalArgumentException e) {
                mCurrentState = STATE_ERROR;
                e.printStackTrace();
                Log.d(TAG, "seekTo IllegalArgumentException");
            } catch (IllegalStateException e) {
                mCurrentState = STATE_ERROR;
                e.printStackTrace();
                Log.d(TAG, "seekTo IllegalStateException");
            }
        } else {
            mSeekState = SEEKING_DELAY;
            mSeekWhenPrepared = msec;
        }
    }
    
    /**
     * msec is on the whole timeline. If it lies in the current chunk, or that chunk's length is
     * unknown, the player seeks to msec minus the chunk start. Otherwise the chunk holding it is
     * found and opened, with the local target deferred to onPrepared. Example: chunks at 0, 10 and
     * 30 with lengths 10, 20 and 30, current chunk 0, msec 35: index 2 is found and onPrepared
     * seeks to 5. A position outside every chunk does nothing.
     */
    private void _seekTo(int msec) {
        if (getMediaChunk(mCurIndex).isInvalidPosition(msec) || getMediaChunk(mCurIndex).getDuration() < 0) {
            _seekToInner(msec - getMediaChunk(mCurIndex).getStartPosition());
        } else {
            int findIndex = findIndexByPosition(msec);
            
            if (findIndex >= 0) {
                mCurIndex = findIndex;
                mSeekState = SEEKING_DELAY;
                mSeekWhenPrepared = msec - getMediaChunk(mCurIndex).getStartPosition();
                changeVideo();
            }
        }
    }
    
    /**
     * A seek during another seek or a pending deferred seek is only recorded; the newest request
     * wins and is issued from onSeekComplete.
     */
    public void seekTo(int msec) {
        if (isInvalidIndex(mCurIndex)) {
            if (mSeekState != SEEKING_IDLE) {
                mSeekRepeated = true;
                mSeekWhenSeekOk = msec;
            } else {
                _seekTo(msec);
            }
        }
    }

    public void release() {
        _release();
        resetData();
    }

    /**
     * One playlist entry: its URI, its start on the whole timeline and its length, -1 when
     * unknown.
     */
    private static class SFChunkMediaFile {
        private String mUri;
        private int mStartPosition;
        private int mDuration = -1;

        public SFChunkMediaFile(String uri, int startPosition, int duration) {
            mUri = uri;
            mStartPosition = startPosition;
            mDuration = duration;
        }
        
        public String getUri() {
            return mUri;
        }
        
        public int getStartPosition() {
            return mStartPosition;
        }
        
        public int getDuration() {
            return mDuration;
        }
        
        /**
         * True when msec falls within [start, start + duration] inclusive and the chunk has a
         * non-negative start and a positive length.
         */
        public boolean isInvalidPosition(int msec) {
            if (mStartPosition >= 0 && mDuration > 0 && msec >= 0 && msec >= mStartPosition 
                    && msec <= mStartPosition + mDuration) {
                return true;
            }
            
            return false;
        }
        
        /**
         * Gives the binary search its direction: 0 inside the chunk, 1 after its end, -1 before
         * its start or when start or length is unusable.
         */
        public int isPrevOrNext(int msec) {
            if (mStartPosition >= 0 && mDuration > 0 && msec >= 0 && msec >= mStartPosition) {
                if (msec > mStartPosition + mDuration) {
                    return 1;
                } else {
                    return 0;
                }
            }
            
            return -1;
        }
    }

    public void clearMediaChunk() {
        mChunkFiles.clear();
    }
    
    private void addMediaChunk(SFChunkMediaFile mf) {
        mChunkFiles.add(mf);
    }
    
    private SFChunkMediaFile getMediaChunk(int index) {
        if (index < mChunkFiles.size() && index >= 0) {
            return mChunkFiles.get(index);
        }
        
        return null;
    }

    /**
     * True when a chunk follows the current one; false with no current chunk.
     */
    private boolean hasMoreMediaChunk() {
        if (mCurIndex >= 0 && mCurIndex < mChunkFiles.size() - 1) {
            return true;
        }
        
        return false;
    }
    
    private void setDuration(int duration) {
        mDuration = duration;
    }
    
    /**
     * True when index selects an existing chunk in a non-empty list.
     */
    private boolean isInvalidIndex(int index) {
        if (!mChunkFiles.isEmpty() && index >= 0 && index < mChunkFiles.size()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Binary search over the chunks, which the parser builds in ascending start order. Example
     * with starts 0, 10, 30 and lengths 10, 20, 30: msec 35 tries mid 1, gets 1 and moves up, then
     * mid 2 matches. At a shared boundary such as 10 the search returns whichever chunk it probes
     * first. msec at or beyond getDuration gives -1 without searching.
     */
    private int findIndexByPosition(int msec) {
        if (msec < getDuration()) {
            int low = 0; 
            int high = mChunkFiles.size() - 1;

            while (low <= high) {  
                final int mid = (low + high) >>> 1;
                int isPrevNext  = getMediaChunk(mid).isPrevOrNext(msec);
                if (isPrevNext < 0) {
                    high = mid - 1;
                } else if (isPrevNext > 0) {
                    low = mid + 1;
                } else {
                    return mid; 
                }
            }

            return -1;
        } else {
            return -1;
        }
    }
    
    /**
     * Callbacks passed on from the platform player with this wrapper as source; only the first
     * onPrepared of a playlist is delivered.
     */
    public static interface MediaPlayerListener {
        void onPrepared(MediaPlayer mp);
        void onSeekComplete(MediaPlayer mp);
        void onCompletion(MediaPlayer mp);
        boolean onError(MediaPlayer mp, int what, int extra);
        void onBufferingUpdate(MediaPlayer mp, int percent);
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
        void onInfo(MediaPlayer mp, int what, int extra);
    }

    public static class PLSEXTM3UPathParser {
        static final String PLSEXTM3U = "#PLSEXTM3U\n";
        static final String TARGETDURATION = "#EXT-X-TARGETDURATION:";
        static final String DISCONTINUITY = "#EXT-X-DISCONTINUITY\n";
        static final String EXTINF = "#EXTINF:";
        static final String ENDLIST = "#EXT-X-ENDLIST\n";

        static void parse(MediaPlayer mp, String path) {
            if (path != null && mp != null) {
                parsePLSEXTM3UPath(mp, path);
            }
        }

        private static boolean parsePLSEXTM3UPath(MediaPlayer mp, String path) {
            // The first PLSEXTM3U.length() characters are skipped without being checked; any text
            // whose next part is not the target-duration tag becomes a single chunk of unknown
            // length.
            int startPos = PLSEXTM3U.length();
            int endPos;
            if (path.startsWith(TARGETDURATION, startPos)) {
                startPos += TARGETDURATION.length();
            } else {
                mp.addMediaChunk(new SFChunkMediaFile(path, 0, -1)); 
                return true;
            }
            
            if ((endPos = path.indexOf('\n', startPos)) >= 0) {
                // The float is cut to an int, so 9.9 becomes 9; text that does not parse gives -1
                // and rejects the playlist.
                int targetDuration = (int) parseFloat(path.substring(startPos, endPos));
                if (targetDuration < 0) {
                    return false;
                }
                mp.clearMediaChunk();
                // The target duration is stored as the cached total that getDuration returns,
                // instead of the sum of the chunk durations.
                mp.setDuration(targetDuration);
                
                startPos = endPos + 1;
            } else {
                return false;
            }
            
            // The discontinuity line must follow at once; without it false is returned with the
            // chunk list left empty.
            if (path.startsWith(DISCONTINUITY, startPos)) {
                startPos += DISCONTINUITY.length();
            } else {
                return false;
            }

            // Running start position of the next chunk. Example: entries of 10.5 and 20 give
            // chunks at 0 and 10 with lengths 10 and 20.
            int durationPos = 0;
            int infoPos;
            while ((infoPos = path.indexOf(EXTINF, startPos)) >= 0) {
                startPos = infoPos + EXTINF.length();
                // entries without a line break or with an unreadable duration are skipped
                if ((endPos = path.indexOf('\n', startPos)) < 0) {
                    continue;
                }
                int duration = (int) parseFloat(path.substring(startPos, endPos));
                if (duration < 0) {
                    continue;
                }
                startPos = endPos + 1;

                // A URI with no newline after it is dropped and the running start does not
                // advance.
                if ((endPos = path.indexOf('\n', startPos)) >= 0) {
                    String uri = path.substring(startPos, endPos);
                    startPos = endPos + 1;
                    mp.addMediaChunk(new SFChunkMediaFile(uri, durationPos, duration));
                    durationPos += duration;
                }
            }
            
            return true;
        }

        /**
         * Returns -1 for unparseable text, which callers treat as invalid because real durations
         * are not negative.
         */
        static float parseFloat(String tg) {
            try {
                return Float.valueOf(tg);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
