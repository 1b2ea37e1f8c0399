/*
 * Receives zoom steps as a point and scale, then a completion call.
 */
package com.youku.pgc.photoselector.polites;

public interface ZoomAnimationListener {
	public void onZoom(float x, float y, float scale);
	public void onComplete();
}
