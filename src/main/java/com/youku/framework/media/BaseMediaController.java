package com.youku.framework.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Abstract controller view driven through MediaPlayerControl. Subclasses decide how it is shown,
 * hidden and laid out. As a FrameLayout it joins a view hierarchy like any other view.
 */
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

  abstract public boolean isShowing();

  abstract public void hide();

  /**
   * Shows the controller; how timeout is applied is left to subclasses.
   */
  abstract public void show(int timeout);

  abstract public void show();

  /**
   * Player the controller drives through the MediaPlayerControl callbacks.
   */
  abstract public void setMediaPlayer(MediaPlayerControl player);

  /**
   * View the controller is placed against; its use is left to subclasses.
   */
  abstract public void setAnchorView(View view);

  /**
   * An interface which is used to control the actions of the MediaPlayer.
   */
  public interface MediaPlayerControl {
    /**
     * Starts playing the media
     */
    void start();

    /**
     * Pauses the media
     */
    void pause();

    /**
     * Gets the duration of the video media in milliseconds.
     *
     * @return the video length in milliseconds
     */
    int getDuration();

    /**
     * Gets the current position within the media in milliseconds.
     *
     * @return the current position in milliseconds
     */
    int getCurrentPosition();

    /**
     * Seeks the current playing position of the media.
     *
     * @param pos the position to seek to
     */
    void seekTo(int pos);

    /**
     * Returns true if the media is currently playing.
     *
     * @return true if the media is currently playing
     */
    boolean isPlaying();

    /**
     * Gets the media's buffer percentage.
     *
     * @return the buffer percentage
     */
    int getBufferPercentage();

    /**
     * Returns true if it's possible to pause the media.
     *
     * @return true if it's possible to pause the media
     */
    boolean canPause();

    /**
     * Returns true if it's possible to seek back in the media.
     *
     * @return true if it's possible to seek back in the media
     */
    boolean canSeekBackward();

    /**
     * Returns true if it's possible to seek forward in the media.
     *
     * @return true if it's possible to seek forward in the media
     */
    boolean canSeekForward();

    /**
     * Passes the video's width and height to the player. This method has no documented counterpart
     * among the callbacks above.
     */
    void setVideoSize(int videoWidth, int videoHeight);
  }

}
