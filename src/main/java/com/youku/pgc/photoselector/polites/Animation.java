/*
 * Advances an animation on a GestureImageView by elapsed time, returning whether it continues.
 */
package com.youku.pgc.photoselector.polites;

public interface Animation {
	public boolean update(GestureImageView view, long duration);
}
