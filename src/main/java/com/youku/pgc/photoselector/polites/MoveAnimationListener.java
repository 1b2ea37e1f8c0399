/*
 * Single callback receiving an x, y pair for each move step.
 */
package com.youku.pgc.photoselector.polites;

public interface MoveAnimationListener {
	public void onMove(float x, float y);
}
