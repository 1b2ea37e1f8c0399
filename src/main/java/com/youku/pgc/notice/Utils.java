/*
 * Posts system notifications for the notice module and builds the intent stacks they open. init()
 * must run before isTopActivity(), which compares the front task's top activity class name using
 * the shared ActivityManager. notification() decorates the text with the action and count, wraps
 * the intent array in a PendingIntent, throttles the default sound through the static
 * sLastSetSoundTime, and posts under the tag and type ordinal. Each make…Intents helper returns an
 * array whose first intent opens MainMenuActivity on a chosen tab and whose later intents stack
 * the message screens, so back from the last one walks down through them.
 */
package com.youku.pgc.notice;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps.Message;
import com.youku.pgc.qssk.activity.CommentReplyActivity;
import com.youku.pgc.qssk.activity.MainMenuActivity;
import com.youku.pgc.qssk.activity.MyLetterActivity;
import com.youku.pgc.qssk.activity.MyMessageActivity3;
import com.youku.pgc.qssk.activity.NoticeCommentMeActivity;
import com.youku.pgc.qssk.activity.NoticeFollowMeActivity;
import com.youku.pgc.qssk.activity.NoticeLikeMeActivity;
import com.youku.pgc.qssk.activity.NoticeReplyMeActivity;
import com.youku.pgc.qssk.activity.NoticeSystemNoticeActivity;
import com.youku.pgc.qssk.chat.ChatActivity;
import com.youku.pgc.utils.ContentTextUtils;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Utils
{
	/**
	 * Set only by init(); isTopActivity dereferences it, so calling that first throws
	 * NullPointerException.
	 */
	static ActivityManager activityManager;
	public static long sLastSetSoundTime = 0;

	public static void init(Context context)
	{
		activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	public static boolean isTopActivity(String classStr)  
	{
		boolean ret = false;
		// Asking for one task returns at most the front task, so only its top activity is
		// compared; an empty or null list gives false.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

		if (runningTaskInfos != null && !runningTaskInfos.isEmpty())
		{
			ret = runningTaskInfos.get(0).topActivity.getClassName().equals(classStr);
		}
		return ret;
	}
	
	public static void notification(Context context, NotifyData data, Intent[] intents)
	{
		// Nothing is posted while NoticeMgr.isAppStartLateLy() is true.
		if(NoticeMgr.isAppStartLateLy()) {
			return;
		}
		
		// A null context, data or intent array skips posting without any error.
		if((context != null && data != null && intents != null))
		{
			// With action "Reply", number 3 and text "hi" the text becomes " [Reply 共3条]  hi".
			// With number 1 or null it becomes " [Reply]  hi", and an empty action leaves it as
			// is. data.text is changed in place, so posting the same NotifyData twice prefixes it
			// twice.
			if(data.number != null && data.number.intValue() > 1)
			{
				data.text = " [" + (TextUtils.isEmpty(data.action) ? ""  : data.action)
						  + " 共" + data.number + "条]  " + data.text;
			} else
			{
				if(!TextUtils.isEmpty(data.action))
					data.text = " [" + data.action + "]  " + data.text;
			}
				
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			// The request code comes from the tag and type notified under, so each notification
			// keeps its own intent; FLAG_UPDATE_CURRENT gives the one it replaces these extras.
			PendingIntent contentIntent = PendingIntent.getActivities(context, (data.notifyTag + data.type).hashCode(), intents,
			    PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentTitle(data.title)
				.setContentText(data.text)
				.setContentIntent(contentIntent)
				.setTicker(data.tickerText)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setAutoCancel(true)
		        .setSmallIcon(R.drawable.app_icon);
			
			// play the default sound at most once every 1.5 seconds
			if(Math.abs(System.currentTimeMillis() - sLastSetSoundTime) >= 1500) {
				mBuilder.setDefaults(Notification.DEFAULT_SOUND);
				sLastSetSoundTime = System.currentTimeMillis();
			}
			NotificationManager mNotificationManager =
				    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Tag plus type ordinal is the notification key, so a later post with the same pair
			// replaces the earlier one.
			mNotificationManager.notify(data.notifyTag, data.type.ordinal(), mBuilder.build());
		}
	}
	
	/**
	 * Two-level stack: MainMenuActivity on tab 2, then ChatActivity carrying the message as a
	 * string. A null message throws at toString().
	 */
	static Intent[] makeConversionIntents(Context context, Message message)
	{
		Intent[] intents = new Intent[2];
		intents[0] = new Intent(context, MainMenuActivity.class);
		intents[0].putExtra("selected_tab", 2);

		intents[1] = new Intent(context, ChatActivity.class);
		intents[1].putExtra(ChatActivity.EXTRA_IN_MESSAGE, message.toString());
		
		// With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the activities above
		// it cleared and gets the new intent instead of being recreated. The same pair is set on
		// every intent in these helpers.
		intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[1].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intents;
	}

	/**
	 * Four-level stack on tab 3: MyMessageActivity3, then MyLetterActivity, then ChatActivity with
	 * the message string.
	 */
	static Intent[] makeLetterIntents(Context context, Message message)
	{
		Intent[] intents = new Intent[4];
		intents[0] = new Intent(context, MainMenuActivity.class);
		intents[0].putExtra("selected_tab", 3);

		intents[1] = new Intent(context, MyMessageActivity3.class);
		intents[2] = new Intent(context, MyLetterActivity.class);
		
		intents[3] = new Intent(context, ChatActivity.class);
		intents[3].putExtra(ChatActivity.EXTRA_IN_MESSAGE, message.toString());
		
		intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[1].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[2].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[3].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intents;
	}
	
	/**
	 * Four-level stack on tab 3 ending at the screen that ContentTextUtils.makeIntentFromResp
	 * builds from the response. A null return from it throws when its flags are added.
	 */
	static Intent[] makeReplyMeIntents(Context context, com.youku.pgc.cloudapi.community.notice.NoticeResps.NoticeHistoryResp message)
	{
		Intent[] intents = new Intent[4];
		intents[0] = new Intent(context, MainMenuActivity.class);
		intents[0].putExtra("selected_tab", 3);

		intents[1] = new Intent(context, MyMessageActivity3.class);
		intents[2] = new Intent(context, NoticeReplyMeActivity.class);
		intents[3] = ContentTextUtils.makeIntentFromResp(context, message);
		
		intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[1].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intents[2].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intents[3].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intents;
	}


	/**
	 * Three-level stack that opens on tab 4 and ends at NoticeLikeMeActivity with no detail
	 * screen.
	 */
	static Intent[] makeLikeMeIntents(Context context, com.youku.pgc.cloudapi.community.notice.NoticeResps.NoticeHistoryResp message)
	{
		Intent[] intents = new Intent[3];
		intents[0] = new Intent(context, MainMenuActivity.class);
		intents[0].putExtra("selected_tab", 4);

		intents[1] = new Intent(context, MyMessageActivity3.class);
		intents[2] = new Intent(context, NoticeLikeMeActivity.class);
		
		intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[1].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[2].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intents;
	}
	
	/**
	 * Three-level stack on tab 3 ending at NoticeFollowMeActivity.
	 */
	static Intent[] makeFollowMeIntents(Context context, com.youku.pgc.cloudapi.community.notice.NoticeResps.NoticeHistoryResp message)
	{
		Intent[] intents = new Intent[3];
		intents[0] = new Intent(context, MainMenuActivity.class);
		intents[0].putExtra("selected_tab", 3);

		intents[1] = new Intent(context, MyMessageActivity3.class);
		intents[2] = new Intent(context, NoticeFollowMeActivity.class);
		
		intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[1].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[2].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intents;
	}
	
	
	/**
	 * Three-level stack on tab 3 ending at NoticeSystemNoticeActivity.
	 */
	static Intent[] makeSystemNoticeIntents(Context context, com.youku.pgc.cloudapi.community.notice.NoticeResps.NoticeHistoryResp message)
	{
		Intent[] intents = new Intent[3];
		intents[0] = new Intent(context, MainMenuActivity.class);
		intents[0].putExtra("selected_tab", 3);

		intents[1] = new Intent(context, MyMessageActivity3.class);
		intents[2] = new Intent(context, NoticeSystemNoticeActivity.class);
		
		intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[1].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[2].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intents;
	}
	
	/**
	 * Same shape as makeReplyMeIntents, with NoticeCommentMeActivity as the list screen before the
	 * detail intent.
	 */
	static Intent[] makeCommentMeIntents(Context context, com.youku.pgc.cloudapi.community.notice.NoticeResps.NoticeHistoryResp message)
	{
		Intent[] intents = new Intent[4];
		intents[0] = new Intent(context, MainMenuActivity.class);
		intents[0].putExtra("selected_tab", 3);

		intents[1] = new Intent(context, MyMessageActivity3.class);
		intents[2] = new Intent(context, NoticeCommentMeActivity.class);
		intents[3] = ContentTextUtils.makeIntentFromResp(context, message);
		
		intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[1].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[2].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[3].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intents;
	}
	
	/**
	 * Overload for a conversation Message: MyMessageActivity3, then CommentReplyActivity, then the
	 * intent makeIntentFromResp builds from the message.
	 */
	static Intent[] makeFollowMeIntents(Context context, Message message)
	{
		Intent[] intents = new Intent[4];
		intents[0] = new Intent(context, MainMenuActivity.class);
		intents[0].putExtra("selected_tab", 3);

		intents[1] = new Intent(context, MyMessageActivity3.class);
		intents[2] = new Intent(context, CommentReplyActivity.class);
		intents[3] = ContentTextUtils.makeIntentFromResp(context, message);
		
		intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[1].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[2].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intents[3].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intents;
	}
}
