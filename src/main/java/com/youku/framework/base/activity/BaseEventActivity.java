package com.youku.framework.base.activity;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * Activity subscribed to the default EventBus from onCreate to onDestroy, so its onEvent* methods
 * also receive events posted while another activity is on top. Subclasses must declare at least
 * one.
 */
public class BaseEventActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
