package com.youku.pgc.qssk.media;

/**
 * Shows and hides the buffering indicator over a UVideoView.
 */
public interface VideoViewLoading {

	public void showLoading();

	public void hideLoading();
}
