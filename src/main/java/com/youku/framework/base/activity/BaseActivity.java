/*
 * Base FragmentActivity that adds itself to the app's ActivityManager stack on creation and
 * removes itself on destruction. It reports pause and resume to the Umeng analytics agent and
 * offers a progress dialog that is created only when first needed. The back key is routed through
 * back(), which hides the soft keyboard and pops this activity from the stack. onStop records
 * whether the app process is still in the foreground, and the next onResume increments the
 * "resume" statistic only when it was not.
 */
package com.youku.framework.base.activity;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.youku.framework.controller.ActivityManager;
import com.youku.framework.db.StatisDatabaseHelper;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.ViewUtils;

import java.util.List;

public class BaseActivity extends FragmentActivity {

	private ActivityManager activityMgr = ActivityManager.getInstance();
	private ProgressDialog progressDialog;
	/**
	 * isDestroyed returns this flag instead of the platform's own answer, and the flag turns true
	 * only after super.onDestroy returns.
	 */
	private boolean mIsDestroyed = false;
	/**
	 * Starts true, so the first onResume after creation is not counted as a return from the
	 * background.
	 */
	private boolean isActive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityMgr.pushOneActivity(this);
	}

	@Override
	protected void onDestroy() {
		activityMgr.popOneActivity(this);
		super.onDestroy();
		mIsDestroyed = true;
	}

	@Override
	public boolean isDestroyed() {
		return mIsDestroyed;
	}


	public void showWaitDialog(String message, boolean cancelable) {
		try {
			// The dialog is built once and reused; closeWaitDialog releases it, so the next call
			// after a close builds a new one.
			if (progressDialog == null) {
				progressDialog = ViewUtils.getHoloProgressDialog(this);
			}
			if (progressDialog != null) {
				progressDialog.setMessage(message);
				progressDialog.setCancelable(cancelable);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	public void closeWaitDialog() {
		try {
			// Only a dialog that is showing is dismissed and released; one that exists but is
			// hidden stays in place for reuse.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void back() {
		KeyboardUtils.hideSoftKeyBoard(this);
		activityMgr.popOneActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is always consumed here and handled by back(), so subclasses change back handling
		// by overriding back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The check runs in onStop, so isActive stays true when another screen of the same app
		// covered this one.
		if (isAppOnForeground()) {
			isActive = true;
		} else {
			isActive = false;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A resume is counted only after a stop that happened while the app was out of the
		// foreground; resetting the flag counts each such return once.
		if (!isActive) {
			StatisDatabaseHelper.incStaticValue("resume", "1");
			isActive = true;
		}

	}

	@Override
	public void finish() {
		// The Handler uses the calling thread's looper, so the keyboard is hidden 50 ms after
		// finish is requested.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				KeyboardUtils.hideSoftKeyBoard(BaseActivity.this);
			}
		}, 50);
		super.finish();

	}

	protected boolean isAppOnForeground() {
		android.app.ActivityManager activityManager = (android.app.ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and that case is treated as not in the
		// foreground.
		if (appProcesses == null) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// A process matches only when its name equals this package name and its importance is
			// exactly IMPORTANCE_FOREGROUND.
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

}
