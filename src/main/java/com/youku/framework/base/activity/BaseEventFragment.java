package com.youku.framework.base.activity;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * Fragment subscribed to the default EventBus from onCreate to onDestroy, so its onEvent* methods
 * also receive events posted while it is in the background. Subclasses must declare at least one.
 */
public class BaseEventFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
