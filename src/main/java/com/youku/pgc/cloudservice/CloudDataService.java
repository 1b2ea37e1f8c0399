/*
 * A background Android service that keeps the logged-in user's data in sync. A Timer fires
 * periodic jobs, and EventBus delivers intents and network events; both post messages to a Handler
 * that does the user-related work. The timer is cancelled on network loss and on destroy, and
 * rebuilt when the network reconnects. mDestroyed, read and written under the service's monitor,
 * keeps a reconnect that races with onDestroy from starting a timer after shutdown.
 * postServiceAction is the static entry that sends intents to a registered instance.
 */
package com.youku.pgc.cloudservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.youku.framework.events.NetEvent;
import com.youku.pgc.cache.UserCacheMgr;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.upgrade.UpdateManager;
import com.youku.pgc.utils.HotWordsUtils;
import com.youku.pgc.utils.StatisUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class CloudDataService extends Service {
	public static final int SERVICE_MSG_SYNC_USER_INFO = 800;
	public static final int SERVICE_MSG_QUERY_USER_INFO = 801;
	public static final int SERVICE_MSG_UPLOAD_AVATAR = 803;

	public static final int SERVICE_MSG_LOGIN = 992;
	public static final int SERVICE_MSG_LOGOUT = 993;

	/**
	 * Handler() with no Looper binds to the creating thread, which for a service is the main
	 * thread. Timer threads and EventBus background threads therefore hand work here so that it
	 * runs on the main thread. A login re-initialises the user cache and resets tasks before
	 * flushing. An avatar upload is ignored unless msg.obj is an Intent.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SERVICE_MSG_SYNC_USER_INFO:
				User.updateUserSensi();
				User.updateUserInfo();
				break;

			case SERVICE_MSG_QUERY_USER_INFO:
				User.queryUserInfo();
				break;

			case SERVICE_MSG_LOGIN:
				UserCacheMgr.init(getApplicationContext());
				CloudDataApi.resetTask();
				CloudDataApi.flushAllUserData();
				break;

			case SERVICE_MSG_LOGOUT:
				UserCacheMgr.init(getApplicationContext());
				break;

			case SERVICE_MSG_UPLOAD_AVATAR:
				if (msg.obj instanceof Intent) {
					CloudDataApi.upLoadingAvatar((Intent)msg.obj);
				}
				break;

			default:
				break;
			}
		}
	};

	Timer mTimer;
	/**
	 * Set only in onDestroy and checked under synchronized(this) before a new timer is created, so
	 * a late network event cannot revive the timer.
	 */
	private boolean mDestroyed;

	@Override
	public void onCreate() {
		super.onCreate();

		mTimer = this.createTimer();

		registerReceiver();

		if (User.isUserLogin()) {
			CloudDataApi.mIsFlushing = true;
			CloudDataApi.flushAllUserData();
		} else {
			CloudDataApi.mIsFlushing = false;
		}

        CloudDataApi.checkCrashLog();
	}

    /**
     * Every task starts with delay 0, so all five run at once and then repeat. The user-info sync
     * runs every 300000 ms (5 min), the user query and hot words every 600000 ms (10 min),
     * statistics every 3600000 ms (1 h) and the heartbeat every 86400000 ms (24 h). A
     * java.util.Timer runs all its tasks on one thread, so a slow job delays the others; the first
     * two jobs only post to mHandler.
     */
    public Timer createTimer() {
        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = SERVICE_MSG_SYNC_USER_INFO;
                mHandler.sendMessage(msg);
            }
        }, 0, 1000 * 60 * 5);

        // 10分钟查询一次用户信息
        timer.schedule(new TimerTask() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = SERVICE_MSG_QUERY_USER_INFO;
                mHandler.sendMessage(msg);
            }
        }, 0, 1000 * 60 * 10);

        // 一小时上传一次统计信息
        timer.schedule(new TimerTask() {
            public void run() {
                StatisUtils.sendStatisLog();
            }
        }, 0, 1000 * 60 * 60);

        // 一天上报一次心跳
        timer.schedule(new TimerTask() {
            public void run() {
                UpdateManager.pushDataReportAlive();
            }
        }, 0, 1000 * 60 * 60 * 24);
        
        // 获取首页热词
        timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				HotWordsUtils.pullHotWords();
				
			}
		}, 0, 1000 * 60 * 10);

        return timer;
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void registerReceiver() {
		EventBus.getDefault().register(this);
	}

	private void unRegisterReceiver() {
		EventBus.getDefault().unregister(this);
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		unRegisterReceiver();
		// the timers stop with the service (a new one starts its own in onCreate)
		synchronized (this) {
			mDestroyed = true;
			if (mTimer != null) {
				mTimer.cancel();
			}
		}
	}

	/**
	 * Adds the current user id under "userid" and posts the intent on the default EventBus, where
	 * a registered service's onEventMainThread receives it; a null intent is ignored.
	 */
	public static void postServiceAction(Intent intent) {
		if (intent != null) {
			intent.putExtra("userid", User.getUserId());
			EventBus.getDefault().post(intent);
		}
	}

	/**
	 * EventBus calls this on a background thread. The old timer is always cancelled first. On
	 * connect, user data is flushed, a sync and a query are posted at once, a fresh timer starts
	 * unless the service is destroyed, and statistics are sent. On disconnect the timer stays
	 * cancelled and the field is cleared.
	 */
	public void onEventBackgroundThread(NetEvent netEvent) {
		synchronized (this) {
			if (mTimer != null) {
				mTimer.cancel();
			}
		}
		if (netEvent.connected) {
			CloudDataApi.flushAllUserData();

			Message msg = Message.obtain();
			msg.what = SERVICE_MSG_SYNC_USER_INFO;
			mHandler.sendMessage(msg);

			msg = Message.obtain();
			msg.what = SERVICE_MSG_QUERY_USER_INFO;
			mHandler.sendMessage(msg);

			synchronized (this) {
				if (!mDestroyed) {
					mTimer = this.createTimer();
				}
			}
			// 上传统计数据
			StatisUtils.sendStatisLog();
		} else {
			mTimer = null;
		}
	}

	/**
	 * Turns each broadcast action into a handler message, with the intent attached as msg.obj. The
	 * two list-finish actions sync group or letter conversations directly and return without
	 * posting. Any other action still posts a message with what 0, which the handler's default
	 * case ignores.
	 */
	public void onEventMainThread(Intent intent) {
		String action = intent.getAction();
		Message msg = Message.obtain();
		msg.obj = intent;

		if (action.equals(Broadcast.USER_LOGIN)) {
			msg.what = SERVICE_MSG_LOGIN;

		} else if (action.equals(Broadcast.USER_LOGOUT)) {
			msg.what = SERVICE_MSG_LOGOUT;

		} else if (action.equals(Broadcast.USER_INFO_CHANGE)) {
			msg.what = SERVICE_MSG_SYNC_USER_INFO;

		} else if (action.equals(Broadcast.USER_INFO_SYNC)) {
			msg.what = SERVICE_MSG_QUERY_USER_INFO;

		} else if (action.equals(Broadcast.USER_INFO_UPLOAD)) {
			msg.what = SERVICE_MSG_UPLOAD_AVATAR;

		} else if (action.equals(Broadcast.CONV_LIST_FINISH)) {
			CloudDataApi.syncAllConvMessage(ConversationDefine.EType.GROUP, true);
			return;

		} else if (action.equals(Broadcast.LETTER_LIST_FINISH)) {
			CloudDataApi.syncAllConvMessage(ConversationDefine.EType.LETTER, true);
			return;
		}

		mHandler.sendMessage(msg);
	}
}
