/*
 * Receives each fling step's offset, then a completion call when it stops.
 */
package com.youku.pgc.photoselector.polites;

public interface FlingAnimationListener {
	public void onMove(float moveX, float moveY);
	public void onComplete();
}
