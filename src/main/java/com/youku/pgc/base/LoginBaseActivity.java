/*
 * Base activity for login-flow screens that close themselves on a shared signal. Each instance
 * registers a receiver in onCreate for the USER_LOGIN and USER_ACTIVITY_KILL actions that simply
 * finishes it, and unregisters it in onDestroy. Subclasses call the send methods to close every
 * open instance, including the sender, and use showTips for toast messages.
 */
package com.youku.pgc.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.constant.Broadcast;

import de.greenrobot.event.EventBus;

public abstract class LoginBaseActivity extends BaseActivity {
	/** 带过来的Intent */
	protected Intent mComingInetent = new Intent();
	private BroadcastReceiver mFinishReceiver;

	/** handler */
	protected Handler mHandleThreadHandler = new Handler() {
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerFinishReceiver();
		// Replaces the empty placeholder Intent with the one that started the activity, so
		// subclasses read launch extras from here after super.onCreate.
		mComingInetent = getIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where onDestroy runs before onCreate has registered the
		// receiver.
		if (mFinishReceiver != null) {
			unregisterReceiver(mFinishReceiver);
		}
	}

	private void registerFinishReceiver() {
		mFinishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				finish();
			}
		};

		// Either action finishes the activity, so both send methods close every registered
		// instance.
		IntentFilter intentFilter = new IntentFilter(Broadcast.USER_LOGIN);
		intentFilter.addAction(Broadcast.USER_ACTIVITY_KILL);
		registerReceiver(mFinishReceiver, intentFilter);
	}

	protected void sendFinishAllLoginPageReceiver() {
		Intent intent = new Intent(Broadcast.USER_LOGIN);
		sendBroadcast(intent);
		// The same intent also goes to the default EventBus for subscribers outside the broadcast
		// path; the USER_ACTIVITY_KILL variant below only broadcasts.
		EventBus.getDefault().post(intent);
	}

	protected void sendFinishAllLoginPageReceiver2() {
		Intent intent = new Intent(Broadcast.USER_ACTIVITY_KILL);
		sendBroadcast(intent);
	}

	public void showTips(final int tips) {
		// Resolves the string resource id and shows it through the String overload.
		String string = getString(tips);
		showTips(string);
	}

	public void showTips(final String tips) {
		ToastUtils.show(tips);
	}

	public Handler viewHandler = new Handler() {
	};
}
