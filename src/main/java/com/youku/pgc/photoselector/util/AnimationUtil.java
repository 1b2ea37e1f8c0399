/*
 * Wraps one Animation loaded from a resource so it can be tuned once and then played on views.
 */
package com.youku.pgc.photoselector.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

/**
 * Loads an animation resource and plays it on a view.
 */
public class AnimationUtil {

	private Animation animation;

	public AnimationUtil(Context context, int resId) {
		animation = AnimationUtils.loadAnimation(context, resId);
	}

	/**
	 * Returns this so the calls chain, as in new AnimationUtil(context,
	 * id).setLinearInterpolator().startAnimation(view).
	 */
	public AnimationUtil setLinearInterpolator() {
		animation.setInterpolator(new LinearInterpolator());
		return this;
	}

	public void startAnimation(View view) {
		view.startAnimation(animation);
	}
}
