/*
 * Sets up per-user caches. init opens the database helper for the current user id, then
 * initializes the conversation, member and relation memory layers, and finally ConversationMgr, in
 * that order. isInited reports the login state seen at the last init, so it stays false if init
 * ran while logged out.
 */
package com.youku.pgc.cache;

import android.content.Context;

import com.youku.pgc.cache.db.CacheDBHelper;
import com.youku.pgc.cache.mem.ConvMemberMemApi;
import com.youku.pgc.cache.mem.ConversationMemApi;
import com.youku.pgc.cache.mem.RelationMemApi;
import com.youku.pgc.qssk.user.User;

public class UserCacheMgr {
    private static final String TAG = ConversationMgr.class.getSimpleName();
    private static boolean inited = false;

    public static void setContext(Context context) {
        CacheDBHelper.setContext(context);
    }

    public static void init(Context context) {
        CacheDBHelper.initInstance(context, User.getUserId());

        ConversationMemApi.init();
        ConvMemberMemApi.init();
        RelationMemApi.init();
        ConversationMgr.init();

        inited = User.isUserLogin();
    }

    public static boolean isInited() {
        return inited;
    }
}
