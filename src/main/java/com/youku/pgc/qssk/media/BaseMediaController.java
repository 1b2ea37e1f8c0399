/*
 * Abstract FrameLayout base for playback control overlays. Subclasses are bound to a
 * MediaPlayerControl, attached to an anchor view, and shown or hidden on request. The nested
 * MediaPlayerControl interface is what a controller calls back into for transport actions,
 * position, buffering, seek permissions and the video size.
 */
package com.youku.pgc.qssk.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseMediaController extends FrameLayout {

	public BaseMediaController(Context context) {
		super(context);
	}

	public BaseMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BaseMediaController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	abstract public void setMediaPlayer(MediaPlayerControl player);

	abstract public void setAnchorView(View view);

	abstract public void show(int timeout);
	
	abstract public void show();

	abstract public void hide();

	abstract public boolean isShowing();

	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();
		
		void setVideoSize(final int w, final int h);
	}

}
