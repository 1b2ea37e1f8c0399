/*
 * Makes an image view spin by loading the R.anim.rotate animation in every constructor, giving it
 * a linear interpolator and attaching it with setAnimation.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.youku.pgc.R;

public class RotateImageView extends ImageView {

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		rotate();
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotate();
	}

	public RotateImageView(Context context) {
		super(context);
		rotate();
	}
	
	void rotate(){
		Animation rotateAnim = AnimationUtils.loadAnimation(getContext(),R.anim.rotate);
		LinearInterpolator interpolator = new LinearInterpolator();
		// A linear interpolator keeps the angular speed constant, with no easing at the start or
		// end of each cycle.
		rotateAnim.setInterpolator(interpolator);
		setAnimation(rotateAnim);
	}

	

}
