/*
 * Callbacks reporting scale, position and touch coordinates from a gesture image view.
 */
package com.youku.pgc.photoselector.polites;

public interface GestureImageViewListener {
	
	public void onScale(float scale);
	
	public void onPosition(float x, float y);
	
	public void onTouch(float x, float y);
}
