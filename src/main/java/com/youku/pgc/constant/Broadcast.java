/*
 * Builds broadcast action strings by prefixing each name with the application's package name and a
 * dot, so every action is scoped to this app. It also sends the content-delete broadcast, with the
 * id stored under the shared EXTRA key. The prefix is read from the Application singleton when
 * this class first loads, so that instance must exist before any field here is touched.
 */
package com.youku.pgc.constant;

import android.app.Activity;
import android.content.Intent;

import com.youku.pgc.qssk.Application;

public final class Broadcast {
	/**
	 * Resolved once at class load; for a package "a.b" this is "a.b.", so USER_LOGIN becomes
	 * "a.b.login".
	 */
	public final static String PKG_NAME = Application.getInstance().getPackageName() + ".";
	public final static String EXTRA = "Extra";

	public final static String USER_LOGIN = PKG_NAME + "login";
	public final static String USER_LOGOUT = PKG_NAME + "logout";
	public final static String USER_ACTIVITY_KILL = PKG_NAME + "kill";
	public final static String USER_INFO_CHANGE = PKG_NAME + "userinfo_change";
	public final static String USER_INFO_SYNC = PKG_NAME + "userinfo_sync";
	public final static String USER_INFO_UPLOAD = PKG_NAME + "userinfo_img";
	public final static String USER_PUBLISH_COMMENT = PKG_NAME + "pub_comment";
	public final static String USER_PUBLISH_MESSAGE = PKG_NAME + "pub_message";
	public final static String CONV_LIST_FINISH = PKG_NAME + "conv_list_finish";
	public final static String CONV_MSG_LIST_FINISH = PKG_NAME + "conv_msg_list_finish";
	public final static String LETTER_LIST_FINISH = PKG_NAME + "letter_list_finish";
	public final static String LETTER_MSG_LIST_FINISH = PKG_NAME + "letter_msg_list_finish";
	//自己与其他用户的关系发生改变
	public final static String RELATION_CHANGE = PKG_NAME + "relation_change";
	//有个人及其他用户布局改变的广播，需要刷新对应的展示页
	public final static String LAYOUT_CHANGE = PKG_NAME + "layout_change";
	//评论有变化的广播，需要刷新评论列表
	public final static String COMMENT_CHANGE = PKG_NAME + "comment_change";
	//删除的广播
	public final static String CONTENT_DELETE = PKG_NAME + "content_delete";
	
	/**
	 * Does nothing when either the activity or the id is null. Otherwise it sends a CONTENT_DELETE
	 * broadcast carrying the id under EXTRA, so receivers must read it back with that same key.
	 */
	public static void sendContentDelBroad(Activity context, String fid) {
		if(context == null || fid ==null)
			return;

		Intent intent = new Intent();
		intent.setAction(CONTENT_DELETE);
		intent.putExtra(Broadcast.EXTRA, fid);
		context.sendBroadcast(intent);
	}
}
