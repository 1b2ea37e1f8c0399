/*
 * Plays one video inside an Activity-hosted frame, either straight from a given path or, for
 * "http:" URLs, from a cache file that is downloaded first on a background thread if it is absent.
 * setVideoPath is the entry point. Local paths go directly to openVideo. Cached or freshly
 * downloaded files arrive as an MSG_DOWNLOAD message, and the handler opens them once a surface
 * exists. The player's onPrepared callback calls start, which runs a 500 ms timer whose checks
 * toggle the loading indicator. Completion or error stops that timer and releases the player,
 * while the surface callbacks keep mSurfaceHolder current, or null while there is no surface.
 */
package com.youku.pgc.qssk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youku.framework.media.MediaPlayer;
import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.constant.ImageLoaderConfig;
import com.youku.pgc.utils.ImageDisplayHelper;
import com.youku.pgc.utils.PathUtils;
import com.youku.pgc.utils.SplashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放器
 */
public class MiniVideoView extends FrameLayout implements View.OnClickListener, View.OnTouchListener, SurfaceHolder.Callback {

	public static final String VIDEO_CACHE_FOLDER = "/youku/pgc/videos";

	/**
	 * 常量区域
	 */
	private final int       MINI_VIDEO_VIEW_MSG_CHECK = 0xFFFF0;
	/**
	 * Carries the requested http URL in Message.obj, and is acted on only while that URL is still
	 * mLastUrl.
	 */
	private final int 		MINI_VIDEO_VIEW_MSG_DOWNLOAD = 0xFFFF1;
	private final int 		MINI_VIDEO_VIEW_DELAY_OPEN = 0xFFFFF2;
	private final int       DELAY_HIDDEN = 0xFFFFF3;


	private final String    TAG = "MiniVideoView";
	/**
	 * Gates the extra diagnostic logs in release, resume and the surface callbacks.
	 */
	private boolean 		DEBUG = true;


	/**
	 * Runtime 参数
	 */
	private MediaPlayer     mMediaPlayer             = null;
	/**
	 * -1 means not yet known; getDuration fills it lazily and openVideo resets it for each new
	 * source.
	 */
	private int             mDuration                = -1;
	private int             mCurrentTime             = 0;
	/**
	 * Position seen at the previous timer check; starting at Integer.MIN_VALUE makes the first
	 * real position count as progress.
	 */
	private int             mPrevTime                = Integer.MIN_VALUE;
	private boolean         isPlaybackPrepared       = false;
	/**
	 * Seconds since the epoch of the last touch-down, reset to 0 by openVideo.
	 */
	private long            mTouchTime               = 0;





	/**
	 * 外部引用区域
	 */
	private Context        mContext;
	private LayoutInflater mInflater;
	private View           mPlayerPart;




	private SurfaceView    mSurfaceView;
	/**
	 * Null between surfaceDestroyed and the next surfaceCreated; MSG_DOWNLOAD keeps retrying until
	 * it is set.
	 */
	private SurfaceHolder  mSurfaceHolder;
	private View           mProgVwLoading;
	protected ImageView    mImgVwVideoThumb;

	private String         mPlayUrl;
	/**
	 * The http URL last requested, or null when a non-http path was set, which makes pending
	 * download messages be ignored.
	 */
	private String         mLastUrl;

	private Timer          mTimer;
	private TimerTask      mTask;


	private MediaPlayer.MediaPlayerListener mMediaPlayerListener = new MediaPlayer.MediaPlayerListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			notifyComplete();

			hidePlayView();
			stopTask();
			Log.e(TAG, "completion");
			// Completion and error share the same teardown: stop the check timer so no more
			// MSG_CHECK messages are posted, then release the player.
			release(true);
		}

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int err, int err2) {
			Log.e(TAG, "Error: " + err + "," + err2);
			notifyComplete();
			hidePlayView();
            stopTask();

			release(true);
			// Returning true reports the error as handled.
			return true;
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		}

		@Override
		public void onInfo(MediaPlayer mp, int what, int extra) {

		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {

		}

		@Override
		public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		}

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			// Playback begins as soon as the player is prepared, so setting a path is enough to
			// start a video.
			start();
		}
	};

	public MiniVideoView(Context context) throws IllegalArgumentException {
		this(context, null);
	}

	public MiniVideoView(Context context, AttributeSet attrs) throws IllegalArgumentException {
        this(context, attrs, 0);
	}

    public MiniVideoView(Context context, AttributeSet attrs, int defStyle) throws IllegalArgumentException {
        super(context, attrs, defStyle);
        init(context);
    }


	private void init(Context context) throws IllegalArgumentException {
		// Any non-Activity context makes construction fail with IllegalArgumentException.
		if (!(context instanceof Activity))
			throw new IllegalArgumentException("PVideoView Must Be Used in Acitivity!");

		this.mContext = context;
		mInflater = LayoutInflater.from(context);

		initView(context);
		initMediaPlayer();
	}



	private void initView(Context context) {
		// Inflated without attaching, then added explicitly by addView at the end of this method.
		mPlayerPart = mInflater.inflate(R.layout.mini_video_view, this, false);
		mSurfaceView = (SurfaceView)mPlayerPart.findViewById(R.id.surfaceView);
		mImgVwVideoThumb = (ImageView)mPlayerPart.findViewById(R.id.imgVwVideoThumb);
		mProgVwLoading = mPlayerPart.findViewById(R.id.progVwLoading);
		mPlayerPart.setOnTouchListener(this);


		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


		// Registering this view as the callback lets the surface lifecycle keep mSurfaceHolder up
		// to date.
		mSurfaceHolder.addCallback(this);
		addView(mPlayerPart);
	}

	private void openVideo() {
		try
		{
			// Resetting mDuration forces getDuration to query the new source instead of returning
			// the previous video's length.
			mDuration = -1;
            mTouchTime = 0;

			if(mMediaPlayer==null){
				Log.e(TAG, "mediaplay is null and no create");
			}else{
				 // With no mPlayUrl the player is left untouched.
				 if(mPlayUrl!=null){
					 // The shared player is released, then given the current surface and the path;
					 // its onPrepared callback then drives start().
					 mMediaPlayer.release();
					 Log.e(TAG, mPlayUrl);
					 mMediaPlayer.setSurfaceHolder(mSurfaceHolder);

					 mMediaPlayer.setVideoPath(mPlayUrl);
				 }
			}

		}

		catch(IllegalArgumentException ex)
		{
			// Any failure while opening hides the view, releases the player and reports
			// completion, so callers see the video end.
			Log.e(TAG, "Unable to open content: ", ex );
			hidePlayView();
			releaseInThread();
			notifyComplete();
		}

		catch(Exception e){

			hidePlayView();
			releaseInThread();
			notifyComplete();
		}
	}


	 private void initMediaPlayer() {
		 // Creates the player only once; the same instance is reused for every video, and
		 // openVideo releases it before each new path.
		 if(mMediaPlayer==null){

			 Log.e(TAG, "mMediaPlayer is init");
			 mMediaPlayer = new MediaPlayer(mContext);
		     mMediaPlayer.setMediaPlayerListener(mMediaPlayerListener);

		 }
	 }

	 private void releaseInThread() {
		 release(true);
	 }

	 /**
	  * Stops only a playing player, then releases it; an IllegalStateException is only logged. The
	  * duration log is in seconds, so 250 ms prints 0.25s.
	  */
	 private void release(boolean cleartargetstate) {
		 long timeBefore = System.currentTimeMillis();

		 if(DEBUG)
		     Log.e(TAG, "CALLED THE MEDIA RELEASE @" + timeBefore);

		 if(mMediaPlayer!=null){
             try {

                     if(mMediaPlayer.isPlaying())
                        mMediaPlayer.stop();
                     mMediaPlayer.release();

             }catch(IllegalStateException e){
                 e.printStackTrace();
             }
		 }


		 long timeAfter = System.currentTimeMillis();
		 Log.d(TAG, "RELEASE THE MEDIAPLAYER USED >>>> \t"+ (timeAfter - timeBefore)/1000.0 +"s"+ " \t<<<<" );

	 }

	 /**
	  * 获取当前播放视频的宽
	  */
	 public int getVideoWidth() {
		 // -1 when there is no player.
		 return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : -1;
	 }

	 /**
	  * 获取当前播放视频的高
	  */
	 public int getVideoHeight() {
		 return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : -1;
	 }


	 /**
	  * UI响应事件
	  */





	@Override
	public void onClick(View view) {
		int id = view.getId();


	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch(motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
                mTouchTime = (new Date()).getTime()/1000;
                // Schedules a DELAY_HIDDEN message 3 seconds after each touch-down.
                handler.sendEmptyMessageDelayed(DELAY_HIDDEN,3000);
                break;

		}

		// Returning false leaves the touch unconsumed for other listeners.
		return false;
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null ? mMediaPlayer.isInPlaybackState() : false;
	}


	public void start() {
		Log.e(TAG, "start");

		// The check timer starts before the state test, and notifyStart runs in both branches,
		// even when the player was not ready.
		startTask();
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			hideLoading();
		} else {
			Log.e(TAG, "start error");
		}

		notifyStart();
	}

	public void pause() {
		stopTask();


		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void suspend() {
        // Releases without reopening; resume rebuilds playback from mPlayUrl through openVideo.
        release(false);
	}

	public void resume() {
		if(DEBUG)
		  Log.e(TAG, "ANR Monitor >>> Before openVideo <<< resume() @ UVideoView#" + Integer.toHexString(hashCode()));

		openVideo();

		if(DEBUG)
		  Log.e(TAG, "ANR Monitor >>> After openVideo <<< resume() @ UVideoView#" + Integer.toHexString(hashCode()));
	}

	public int getDuration() {
		// Caches any positive duration. A player reporting 0 is asked again on the next call, and
		// outside playback the value goes back to -1.
		if (isInPlaybackState()) {
			if (mDuration > 0) {
				return mDuration;
			}
			mDuration = mMediaPlayer.getDuration();
			return mDuration;
		}
		mDuration = -1;
		return mDuration;
	}

	public int getCurrentPosition() {
		int result = -1;
		try {
			// 0 when not in a playback state, -1 when the player throws.
			result = isInPlaybackState()? mMediaPlayer.getCurrentPosition() : 0;
		} catch ( IllegalStateException e) {
		}
		return result;
	}

	public boolean isPlaying() {
		boolean result = false;
		try {
			result = isInPlaybackState() && mMediaPlayer.isPlaying();
		} catch ( IllegalStateException e) {
		}
		return result;
	}



	/**
	 * Created with the constructing thread's looper, so timer posts from the Timer thread are
	 * handled, and update views, on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

            switch (msg.what) {

			case MINI_VIDEO_VIEW_MSG_CHECK:
				if (isPlaying()) {
					try {
						mCurrentTime = getCurrentPosition();

						if (isPlaybackPrepared) {
							// An unchanged position between two 500 ms checks counts as stalled:
							// 1000 then 1000 shows the spinner, and a later 1500 hides it.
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

				 case MINI_VIDEO_VIEW_DELAY_OPEN:
					 openVideo();
					 break;
                case MINI_VIDEO_VIEW_MSG_DOWNLOAD:
                    // Compared by reference; obj and mLastUrl are both the string passed to
                    // setVideoPath, so messages for an earlier URL are dropped after a newer call.
                    if(msg.obj==mLastUrl){
						mPlayUrl = "file://"+getVideoPath(mLastUrl);

				        if(mSurfaceHolder==null){
				        	// the message being dispatched can't be re-sent, so retry with a copy
				        	sendMessageDelayed(Message.obtain(msg), 100);
				        	break;
				        }
				        openVideo();
				    }
                    break;
			}
            // Every message, handled or not, is also passed to the base Handler.
            super.handleMessage(msg);
		}
	};

	private void showLoading() {
		mProgVwLoading.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		mProgVwLoading.setVisibility(View.INVISIBLE);
	}

	private void showPlayView() {
	}

	private void hidePlayView() {
	}

	private void  notifyComplete() {
	}

	private void notifyStart(){
	}

	/**
	 * 计时器
	 */

	private void startTask() {
		// Skips creation while a timer exists, so repeated start() calls never stack timers.
		if (mTimer == null && mTask == null) {
			mTimer = new Timer();
			mTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = MINI_VIDEO_VIEW_MSG_CHECK;
					handler.sendMessage(message);
				}
			};
			// First check after 100 ms, then every 500 ms, running on the Timer's own thread,
			// which is why it posts to the handler.
			mTimer.schedule(mTask, 100, 500);
		}
	}

	private void stopTask(){
		if(mTimer!=null){
			// A cancelled Timer cannot be rescheduled, so both fields are nulled to let startTask
			// build fresh ones.
			mTimer.cancel();
		    mTimer  = null;
		}

		if(mTask!=null){
			mTask.cancel();
			mTask   = null;
		}
	}

	public String getVideoPath(String url) {
		   // The generator maps the same URL to the same name, so a video is downloaded once.
		   // Directory and name are joined without adding a separator, and the directory is
		   // created as a side effect.
		   String fileName = ImageLoaderConfig.fileNameGenerator.generate(url);
		   String fileDir  = PathUtils.getCachePath();
		   File   dir      = new File(fileDir);
		   if(!dir.exists())
			   dir.mkdirs();
		   return fileDir+fileName;
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        if(DEBUG)
		Log.e(TAG, "mini video >>>>>>>>>>>>surfaceCreated");
        mSurfaceHolder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if(DEBUG)
		  Log.e(TAG, ">>>>>>>>>>  surfaceChanged"+w+"x"+h+" <<<<<< ");
		holder.setFixedSize(w, h);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if(DEBUG)
		Log.e(TAG, ">>>>>>>>>>  surface destroyed");
		// Nulling the holder makes pending MSG_DOWNLOAD messages wait for a new surface.
		mSurfaceHolder = null;
	}

	public void setThumbUrl(String thumbUrl) {
		// thumbUrl must be non-null; an empty string removes the thumbnail from layout.
		if(thumbUrl.length()>0){
			 ImageDisplayHelper.displayImage(thumbUrl, mImgVwVideoThumb, ImageDisplayHelper.EImageType.TYPE_VIDEO_160_90);
			 mImgVwVideoThumb.setVisibility(View.VISIBLE);
		}else{
			mImgVwVideoThumb.setVisibility(View.GONE);

		}
	}

	/**
	 * 播放入口
	 */
	public void setVideoPath(final String path) {
		if(DEBUG)
		  Log.e(TAG, "set path "+path);
		showPlayView();
		if(!path.toUpperCase().startsWith("HTTP:")){
			mPlayUrl = path;
			mLastUrl = null;
			openVideo();
		}else{
			String url = path;
			mLastUrl = path;
            String fileName = getVideoPath(url);
            final String myVideoUrl = path;
            File f = new File(fileName);
            // Already cached: open on the handler right away with no download.
            if(f.exists()){
            	Message message = new Message();
                message.what    = MINI_VIDEO_VIEW_MSG_DOWNLOAD;
                message.obj     = url;
                handler.sendMessage(message);
            }else{
	            new Thread(new Runnable() {
					public void run() {
	            		InputStream is = null;
	            		OutputStream os = null;
	            		try {
		            		// 设置视频URL
		        			// 实例URL
		        			URL myUrl = new URL(myVideoUrl);
		        			// 取得连接
		        			URLConnection conn = myUrl.openConnection();

		        			// 取得输入流
		        			is = conn.getInputStream();

		        			byte bs[] = new byte[1024];

		        			// Writing to a ".tmp" file and renaming it afterwards means a partial
		        			// download never passes the exists check in later calls.
		        			File tmp = new File(fileName + ".tmp");
		        			os = new FileOutputStream(tmp);
		        			int len;
		        			while ((len = is.read(bs)) != -1) {
		        				os.write(bs, 0, len);
		        			}
		        			os.close();
		        			is.close();
		        			tmp.renameTo(new File(fileName));
		        			Message message = new Message();
		                    message.what    = MINI_VIDEO_VIEW_MSG_DOWNLOAD;
		                    message.obj     = myVideoUrl;
		                    handler.sendMessage(message);
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		} finally {
		        			SplashUtils.closeSilently(os);
		        			SplashUtils.closeSilently(is);
		        		}
	            	}
	            }).start();;

            }
		}
	}

}
