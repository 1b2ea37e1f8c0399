package com.youku.pgc.qssk.media;

/**
 * What FUVideoView asks of the screen that hosts it.
 */
public interface VideoViewCallback {

	/** The player left full screen: the screen goes back to portrait. */
	public void videoRestoreView();

	/** The player went full screen: the screen turns with the device. */
	public void videoHideView();

	/** A play tap: true when the video can be played now. */
	public boolean videoPlayClick();
}
