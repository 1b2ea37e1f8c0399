/*
 * Back-button layout: a click anywhere on it hides the soft keyboard and then finishes the host
 * Activity 30 ms later. Both steps cast the context to Activity, so it must be inflated with an
 * Activity context.
 */
package com.youku.pgc.qssk.tpl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.youku.framework.utils.KeyboardUtils;

public class ViewBack extends LinearLayout implements View.OnClickListener {
	public ViewBack(Context context) {
		super(context);
		this.setOnClickListener(this);
	}

	public ViewBack(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(this);
	}

	@TargetApi(11)
	public ViewBack(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		KeyboardUtils.hideSoftKeyBoard((Activity) getContext());
		// The Handler uses the click thread's looper, so the finish runs there after the
		// keyboard-hide call has been made.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((Activity) getContext()).finish();
			}
		}, 30);
	}
}
