/*
 * Static facade over the signed-in user's account data. Account fields (id, login account, hash,
 * cookie, tokens, expiry) are written to three stores at once: the in-memory UserCacheApi,
 * UserPreferenceApi, and the same-package UserDatabaseApi. Reads pick one store: the cache when
 * logged in, preferences when a history account exists, otherwise the database. Profile, binding
 * and setting fields go through the separate com.youku.pgc.qssk.database.UserDatabaseApi. The
 * class also drives login and logout prompts, keep-alive and device-registration requests, and
 * profile sync through CloudApi. setContext must run first, because later calls use the shared
 * mContext.
 */
package com.youku.pgc.qssk.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.youku.framework.utils.Log;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.passport.PassportParser;
import com.youku.pgc.cloudapi.passport.PassportReqs;
import com.youku.pgc.cloudservice.CloudDataService;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.activity.LoginYoukuActivity;
import com.youku.pgc.qssk.database.UserDatabaseStatement.EUserInfoAttr;
import com.youku.pgc.qssk.ui.AlertDialogObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class User {
    private static final String TAG = "user";    
    
	/**
	 * Shared context set by setContext and null until then. The logout broadcasts, doUserLogin,
	 * refreshToken and refreshUserToken all use it.
	 */
	private static Context mContext;

    /**
     * Seconds since the epoch of the last keep-alive attempt, kept as an int. Starting at 0 makes
     * the first sendKeepAlive call always pass the period check.
     */
    private static int last_alive_time = 0;

    /**
     * Minimum gap in seconds between two keep-alive sends in sendKeepAlive.
     */
    private static int alive_time_period = 300; // 5 minutes

    /**
     * Hands the same context to the preference store and the same-package database helper, which
     * both need it before they are read or written.
     */
    public static void setContext(Context pcontext) {
        mContext = pcontext;
        UserPreferenceApi.setContext(mContext);
        UserDatabaseHelper.setmContext(mContext);
    }
   
    /**
     * Its result chooses the second tier in the three-tier getters below.
     */
    public static boolean isHaveHistoryAccount() {
    	return UserPreferenceApi.isHaveHistoryAccount();
    }

    /**
     * Unlike the other three-tier getters, the last case returns an empty string instead of
     * falling back to the database store.
     */
    public static String getUserId() {
    	if(isUserLogin()) {
    		return UserCacheApi.getUserId();
    	}else if(isHaveHistoryAccount() ){
    		return UserPreferenceApi.getUserId();
    	}else {
    		return "";
    	}
    }

    /**
     * Writes cache, preferences and the database-package store. getUserMobile reads only the
     * database-package store, so the cache and preference copies are not read back here.
     */
    public static void setUserMobile(String usermobile) {
        UserCacheApi.setUserMobile(usermobile);
        UserPreferenceApi.setUserMobile(usermobile);
        com.youku.pgc.qssk.database.UserDatabaseApi.setUserMobile(usermobile);
    }
    
    /**
     * Unqualified UserDatabaseApi in this class resolves to the class in this package; the fully
     * qualified name used here is a different class.
     */
    public static String getUserMobile() {
    	return com.youku.pgc.qssk.database.UserDatabaseApi.getUserMobile();
    }

    /**
     * Writes the id to all three tiers. getUserId then reads whichever tier matches the current
     * login state.
     */
    public static void setUserId(String userId) {
        UserCacheApi.setUserId(userId);
        UserPreferenceApi.setUserId(userId);
        UserDatabaseApi.setUserId(userId);
    }

    /**
     * Reads only the database-package store, although setUserName also writes the cache and
     * preferences.
     */
    public static String getUserName() {
    	return com.youku.pgc.qssk.database.UserDatabaseApi.getUserName();
    }

    public static void setUserName(String userName) {
        UserCacheApi.setUserName(userName);
        UserPreferenceApi.setUserName(userName);
        com.youku.pgc.qssk.database.UserDatabaseApi.setUserName(userName);
    }

    /**
     * Cache when logged in, preferences when a history account exists, otherwise the same-package
     * database. The local variable's empty initial value is always overwritten by the store's
     * result.
     */
    public static String getUserLoginAccount() {
    	if(isUserLogin()) {
    		String account = "";
    		account = UserCacheApi.getUserLoginAccount();
    		return account;
    	}else if(isHaveHistoryAccount() ){
    		String account = "";
    		account = UserPreferenceApi.getUserLoginAccount();
    		return account;
    	}else {
    		String account = "";
    		account = UserDatabaseApi.getUserLoginAccount();
    		return account;
    	}
    }

    /**
     * Writes all three tiers so that any of the getter's branches sees the new value.
     */
    public static void setUserLoginAccount(String loginaccount) {

        UserCacheApi.setUserLoginAccount(loginaccount);
        UserPreferenceApi.setUserLoginAccount(loginaccount);
        UserDatabaseApi.setUserLoginAccount(loginaccount);
    }

    /**
     * Same three-tier choice as getUserLoginAccount.
     */
    public static String getUserLoginHash() {
    	if(isUserLogin()) {
    		String account = "";
    		account = UserCacheApi.getUserLoginHash();
    		return account;
    	}else if(isHaveHistoryAccount()){
    		String account = "";
    		account = UserPreferenceApi.getUserLoginHash();
    		return account;
    	}else {
    		String account = "";
    		account = UserDatabaseApi.getUserLoginHash();
    		return account;
    	}
    }

    public static void setUserLoginHash(String loginHash) {
    	UserCacheApi.setUserLoginHash(loginHash);
        UserPreferenceApi.setUserLoginHash(loginHash);
        UserDatabaseApi.setUserLoginHash(loginHash);
    }

    /**
     * Same three-tier choice: cache, then preferences, then the same-package database.
     */
    public static String getUserCookie() {
    	if(isUserLogin()) {
    		String account = "";
    		account = UserCacheApi.getUserCookie();
    		return account;
    	}else if(isHaveHistoryAccount() ){
    		String account = "";
    		account = UserPreferenceApi.getUserCookie();
    		return account;
    	}else {
    		String account = "";
    		account = UserDatabaseApi.getUserCookie();
    		return account;
    	}
    }

    public static void setUserCookie(String userCookie) {
        UserCacheApi.setUserCookie(userCookie);
        UserPreferenceApi.setUserCookie(userCookie);
        UserDatabaseApi.setUserCookie(userCookie);
    }

    /**
     * Same three-tier choice: cache, then preferences, then the same-package database.
     */
    public static String getUserAccessToken() {
    	if(isUserLogin()) {
    		String account = "";
    		account = UserCacheApi.getUserAccessToken();
    		return account;
    	}else if(isHaveHistoryAccount() ){
    		String account = "";
    		account = UserPreferenceApi.getUserAccessToken();
    		return account;
    	}else {
    		String account = "";
    		account = UserDatabaseApi.getUserAccessToken();
    		return account;
    	}
    }

    /**
     * Always reads the preference store, whatever the login state, and never consults
     * UserCacheApi.
     */
    public static String getCacheAccessToken() {
        return UserPreferenceApi.getUserAccessToken();
    }

    /**
     * Writes all three tiers. backupDataToCache later tests the preference copy to decide whether
     * to restore a session.
     */
    public static void setUserAccessToken(String accesstoken) {
    	UserCacheApi.setUserAccessToken(accesstoken);
        UserPreferenceApi.setUserAccessToken(accesstoken);
        UserDatabaseApi.setUserAccessToken(accesstoken);
    }

    /**
     * Same three-tier choice as the other account getters.
     */
    public static String getUserExpires_in() {
    	if(isUserLogin()) {
    		String account = "";
    		account = UserCacheApi.getUserExpires_in();
    		return account;
    	}else if(isHaveHistoryAccount() ){
    		String account = "";
    		account = UserPreferenceApi.getUserExpires_in();
    		return account;
    	}else {
    		String account = "";
    		account = UserDatabaseApi.getUserExpires_in();
    		return account;
    	}
    }

    public static void setUserExpires_in(String expires_in) {
    	UserCacheApi.setUserExpires_in(expires_in);
        UserPreferenceApi.setUserExpires_in(expires_in);
        UserDatabaseApi.setUserExpires_in(expires_in);
    }

    /**
     * Same three-tier choice as the other account getters.
     */
    public static String getUserRefreshToken() {
    	if(isUserLogin()) {
    		String account = "";
    		account = UserCacheApi.getUserRefreshToken();
    		return account;
    	}else if(isHaveHistoryAccount() ){
    		String account = "";
    		account = UserPreferenceApi.getUserRefreshToken();
    		return account;
    	}else {
    		String account = "";
    		account = UserDatabaseApi.getUserRefreshToken();
    		return account;
    	}
    }

    public static void setUserRefreshToken(String refreshToken) {
    	UserCacheApi.setUserRefreshToken(refreshToken);
        UserPreferenceApi.setUserRefreshToken(refreshToken);
        UserDatabaseApi.setUserRefreshToken(refreshToken);
    }

    /**
     * Only two tiers: the cache when logged in, otherwise the same-package database. The
     * preference store neither holds nor supplies this value.
     */
    public static String getUserCookieSessionId() {
    	if(isUserLogin()) {
    		String sessionid = "";
    		sessionid = UserCacheApi.getUserCookieSessionId();
    		return sessionid;
    	}else {
    		String sessionid = "";
    		sessionid = UserDatabaseApi.getUserCookieSessionId();
    		return sessionid;
    	}
    }

    /**
     * Writes cache and database only, matching the two-tier getter.
     */
    public static void setUserCookieSessionId(String sessionid) {
        UserCacheApi.setUserCookieSessionId(sessionid);
        UserDatabaseApi.setUserCookieSessionId(sessionid);
    }

    /**
     * Two tiers like the session id: the cache when logged in, otherwise the same-package
     * database.
     */
    public static String getUserWebToken() {
    	if(isUserLogin()) {
    		String account = "";
    		account = UserCacheApi.getUserWebToken();
    		return account;
    	}else {
    		String account = "";
    		account = UserDatabaseApi.getUserWebToken();
    		return account;
    	}
    }

    public static void setUserWebToken(String token) {
        UserCacheApi.setUserWebToken(token);
        UserDatabaseApi.setUserWebToken(token);
    }

    /**
     * Stored only in the database-package store, with no cache or preference copy.
     */
    public static String getUserSignature() {
        return com.youku.pgc.qssk.database.UserDatabaseApi.getUserSignature();
    }

    public static void setUserSignature(String signature) {
        com.youku.pgc.qssk.database.UserDatabaseApi.setUserSignature(signature);
    }

    /**
     * The stored value is a comma-separated pair, and this returns the first entry. For
     * "s.jpg,b.jpg" it returns "s.jpg". An empty value, or one such as "," where split drops every
     * trailing empty string and yields no elements, gives the built-in default drawable URI.
     */
    public static String getUserAvatarUrl() {
    	String avs = com.youku.pgc.qssk.database.UserDatabaseApi.getUserAvatarUrl();
    	String aurl = "";
    	
    	if (StringUtils.isEmpty(avs)) {
    		aurl = "drawable://@drawable/default_user_160_160";
    	} else {
    		String[] as = avs.split(",");
    		if(as.length == 0){
    			aurl = "drawable://@drawable/default_user_160_160";
    		}else{
    			aurl = as[0];
    		}
    	}

        return aurl;
    }
    
    /**
     * Returns the second comma-separated entry when there is one, otherwise the first.
     * "s.jpg,b.jpg" gives "b.jpg" and "s.jpg" gives "s.jpg". Empty values, or ones that split to
     * nothing, give the default drawable URI.
     */
    public static String getUserBigAvatarUrl() {
    	String avs = com.youku.pgc.qssk.database.UserDatabaseApi.getUserAvatarUrl();
    	String aurl = "";
    	
    	if (StringUtils.isEmpty(avs)) {
    		aurl = "drawable://@drawable/default_user_160_160";
    	} else {
    		String[] as = avs.split(",");
    		if(as.length == 0){
    			aurl = "drawable://@drawable/default_user_160_160";
    		}else {
    			if(as.length >1){
    				aurl = as[1];
    			}else{
    				aurl = as[0];
    			}
    		}
    	}

        return aurl;
    }
    
    /**
     * Returns the raw stored string, both comma-separated entries included, replacing only an
     * empty value with the default drawable URI.
     */
    public static String getUploadedUserAvatar() {
    	String av = com.youku.pgc.qssk.database.UserDatabaseApi.getUserAvatarUrl();
    	
    	if (StringUtils.isEmpty(av)) {
    		av = "drawable://@drawable/default_user_160_160";
    	} 

        return av;
    }

    /**
     * Stored as given. The getters above and updateUserSensi split it on commas, so callers are
     * expected to pass "small,big" or a single URL.
     */
    public static void setUserAvatarUrl(String avatar) {
        com.youku.pgc.qssk.database.UserDatabaseApi.setUserAvatarUrl(avatar);
    }

    public static String getUserHomeBackgroundUrl() {
        return com.youku.pgc.qssk.database.UserDatabaseApi.getUserHomeBackgroundUrl();
    }

    public static void setUserHomeBackgroundUrl(String backimgurl) {
        com.youku.pgc.qssk.database.UserDatabaseApi.setUserHomeBackgroundUrl(backimgurl);
    }

    /**
     * Counts come from the same-package database store, not the database-package one used for
     * profile text.
     */
    public static int getUserVideoCount() {
    	return UserDatabaseApi.getUserVideoCount();
    }
    
    public static void setUserVideoCount(int videocount) {
    	UserDatabaseApi.setUserVideoCount(videocount);
    }
    
    /**
     * Only a getter exists in this class; nothing here writes the dynamic count.
     */
    public static int getUserDynamicCount() {
    	return UserDatabaseApi.getUserDynamicCount();
    }
    
    public static int getUserLikesCount() {
    	return UserDatabaseApi.getUserLikesCount();
    }
    
    public static void setUserLikesCount(int causecount) {
    	UserDatabaseApi.setUserLikesCount(causecount);
    }
    
    public static int getUserFansCount() {
    	return UserDatabaseApi.getUserFansCount();
    }
    
    public static void setUserFansCount(int fanscount) {
    	UserDatabaseApi.setUserFansCount(fanscount);
    }
    
    public static int getUserAttentionCount() {
    	return UserDatabaseApi.getUserAttentionCount();
    }
    
    public static void setUserAttentionCount(int attentioncount) {
    	UserDatabaseApi.setUserAttentionCount(attentioncount);
    }
    
    /**
     * Gender is an int here, while updateUserInfo reads the pending GENDER change as text and
     * parses it.
     */
    public static int getUserGender() {
    	return com.youku.pgc.qssk.database.UserDatabaseApi.getUserGender();
    }
    
    public static void setUserGender(int gender) {
    	com.youku.pgc.qssk.database.UserDatabaseApi.setUserGender(gender);
    }
    
    /**
     * Area is an int code and city a separate string; the two are stored independently.
     */
    public static int getUserArea() {
    	return UserDatabaseApi.getUserArea();
    }
    
    public static void setUserArea(int usersa) {
    	UserDatabaseApi.setUserArea(usersa);
    }
    
    public static String getUserCity() {
    	return UserDatabaseApi.getUserCity();
    }
    
    public static void setUserCity(String usercity) {
    	UserDatabaseApi.setUserCity(usercity);
    }
    
    public static boolean getUserIsSinaBind() {
    	return UserDatabaseApi.getUserIsSinaBind();
    }
    
    /**
     * Unbinding also resets the expiry to 0. Binding leaves the stored expiry untouched, so the
     * caller must set it with setUserSinaExpired.
     */
    public static void setUserIsSinaBind(boolean isbind) {
    	UserDatabaseApi.setUserIsSinaBind(isbind);
    	if(!isbind) {
    		setUserSinaExpired(0);
    	}
    }
    
    public static boolean getUserIsSinaUploadShareOpen() {
    	return UserDatabaseApi.getUserIsSinaUploadShareOpen();
    }
    
    public static void setUserIsSinaUploadShareOpen(boolean isopen) {
    	UserDatabaseApi.setUserIsSinaUploadShareOpen(isopen);
    }
    
    public static boolean getUserIsSinaCommentShareOpen() {
    	return UserDatabaseApi.getUserIsSinaCommentShareOpen();
    }
    
    public static void setUserIsSinaCommentShareOpen(boolean isopen) {
    	UserDatabaseApi.setUserIsSinaCommentShareOpen(isopen);
    }
    
    public static boolean getUserIsSinaRerweetShareOpen() {
    	return UserDatabaseApi.getUserIsSinaRerweetShareOpen();
    }
    
    public static void setUserIsSinaRerweetShareOpen(boolean isopen) {
    	UserDatabaseApi.setUserIsSinaRerweetShareOpen(isopen);
    }
    
    public static int getUserSinaExpired() {
    	return UserDatabaseApi.getUserSinaExpired();
    }
    
    public static void setUserSinaExpired(int expire_time) {
    	UserDatabaseApi.setUserSinaExpired(expire_time);
    }
    
    public static String getUserSinaId() {
    	return UserDatabaseApi.getUserSinaId();
    }
    
    public static void setUserSinaId(String sinaid) {
    	UserDatabaseApi.setUserSinaId(sinaid);
    }
    
    public static boolean getUserIsQQBind() {
    	return UserDatabaseApi.getUserIsQQBind();
    }
    
    /**
     * Unbinding also resets the QQ expiry to 0, like the Sina binding above.
     */
    public static void setUserIsQQBind(boolean isbind) {
    	UserDatabaseApi.setUserIsQQBind(isbind);
    	if(!isbind) {
    		setUserQQExpired(0);
    	}
    }
    
    public static boolean getUserIsQQUploadShareOpen() {
    	return UserDatabaseApi.getUserIsQQUploadShareOpen();
    }
    
    public static void setUserIsQQUploadShareOpen(boolean isopen) {
    	UserDatabaseApi.setUserIsQQUploadShareOpen(isopen);
    }
    
    public static boolean getUserIsQQCommentShareOpen() {
    	return UserDatabaseApi.getUserIsQQCommentShareOpen();
    }
    
    public static void setUserIsQQCommentShareOpen(boolean isopen) {
    	UserDatabaseApi.setUserIsQQCommentShareOpen(isopen);
    }
    
    public static boolean getUserIsQQRerweetShareOpen() {
    	return UserDatabaseApi.getUserIsQQRerweetShareOpen();
    }
    
    public static void setUserIsQQRerweetShareOpen(boolean isopen) {
    	UserDatabaseApi.setUserIsQQRerweetShareOpen(isopen);
    }
    
    public static int getUserQQExpired() {
    	return UserDatabaseApi.getUserQQExpired();
    }
    
    public static void setUserQQExpired(int expire_time) {
    	UserDatabaseApi.setUserQQExpired(expire_time);
    }
    
    public static boolean getUserIsTudouBind() {
    	return UserDatabaseApi.getUserIsTudouBind();
    }
    
    /**
     * Unlike the other two bindings, unbinding here does not reset the Tudou expiry.
     */
    public static void setUserIsTudouBind(boolean isbind) {
    	UserDatabaseApi.setUserIsTudouBind(isbind);
    }
    
    public static boolean getUserIsTudouUploadShareOpen() {
    	return UserDatabaseApi.getUserIsTudouUploadShareOpen();
    }
    
    public static void setUserIsTudouUploadShareOpen(boolean isopen) {
    	UserDatabaseApi.setUserIsTudouUploadShareOpen(isopen);
    }
    
    public static boolean getUserIsTudouCommentShareOpen() {
    	return UserDatabaseApi.getUserIsTudouCommentShareOpen();
    }
    
    public static void setUserIsTudouCommentShareOpen(boolean isopen) {
    	UserDatabaseApi.setUserIsTudouCommentShareOpen(isopen);
    }
    
    public static boolean getUserIsTudouRerweetShareOpen() {
    	return UserDatabaseApi.getUserIsTudouRerweetShareOpen();
    }
    
    public static void setUserIsTudouRerweetShareOpen(boolean isopen) {
    	UserDatabaseApi.setUserIsTudouRerweetShareOpen(isopen);
    }
    
    public static int getUserTudouExpired() {
    	return UserDatabaseApi.getUserTudouExpired();
    }
    
    public static void setUserTudouExpired(int expire_time) {
    	UserDatabaseApi.setUserTudouExpired(expire_time);
    }
    
    /**
     * Read-only here; this class has no setter for the creation time.
     */
    public static long getUserCreateTime() {
    	return UserDatabaseApi.getUserCreateTime();
    }
    
    /**
     * Returns the list of stored accounts from the same-package database store.
     */
    public static ArrayList<AccountPo> getCacheUsersList() {
    	return UserDatabaseApi.getCacheUsersList();
    }
    
    /**
     * Group membership is kept as one string; this class neither splits nor parses it.
     */
    public static String getUserGroupString() {
    	return UserDatabaseApi.getUserGroupString();
    }
    
    public static void setUserGroupString(String groups) {
    	UserDatabaseApi.setUserGroupString(groups);
    }

    /**
     * Restores a session into the in-memory cache after start-up, acting only when preferences
     * hold a non-empty access token. It marks the cache logged in, which makes the getters read
     * from the cache afterwards. Session id and web token come from the same-package database
     * because preferences do not carry them. Without a stored token the cache is left as it is.
     */
    public static void backupDataToCache() {
        if (!TextUtils.isEmpty(UserPreferenceApi.getUserAccessToken())) { // 有历史登录记录时取出隐私数据，比如Token
            UserCacheApi.setLogin(true);
            UserCacheApi.setUserId(UserPreferenceApi.getUserId());
            UserCacheApi.setUserName(UserPreferenceApi.getUserName());
            UserCacheApi.setUserCookie(UserPreferenceApi.getUserCookie());
            UserCacheApi.setUserCookieSessionId(UserDatabaseApi.getUserCookieSessionId());
            UserCacheApi.setUserWebToken(UserDatabaseApi.getUserWebToken());
            UserCacheApi.setUserAccessToken(UserPreferenceApi.getUserAccessToken());
            UserCacheApi.setUserRefreshToken(UserPreferenceApi.getUserRefreshToken());
            UserCacheApi.setUserExpires_in(UserPreferenceApi.getUserExpires_in());
        }

    }
    
    public static boolean getUserIsFastLogin() {
    	return UserDatabaseApi.getUserIsFastLogin();
    }
    
    public static void setUserIsFastLogin(boolean isfastlogin) {
    	UserDatabaseApi.setUserIsFastLogin(isfastlogin);
    }
   

    /**
     * Sends no request itself; it only waits for a local broadcast with action
     * "receiver_refresh_token_finish". When that arrives, the receiver reads the success extra and
     * calls the callback built here, which unregisters that receiver and forwards the result. Each
     * call replaces the static mCallback and mRefreshTokenReceiver. mContext must already be set.
     */
    public static void refreshToken(final RefreshTokenCallback mRefreshTokenCallback) {

    	mCallback = new Callback() {

			@Override
			public void onFinish(boolean isSuccess,
					RefreshTokenReceiver mRefreshTokenReceiver) {
				// Unregisters the receiver instance that delivered the event, so each registration
				// fires its callback at most once.
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRefreshTokenReceiver);
				// A null caller callback is allowed; the receiver is still unregistered.
				if(mRefreshTokenCallback != null) {
					mRefreshTokenCallback.onFinish(isSuccess);
				}
			}
    		
    	};

    	mRefreshTokenReceiver = new RefreshTokenReceiver(mCallback) ;

    	LocalBroadcastManager.getInstance(mContext).registerReceiver(mRefreshTokenReceiver, new IntentFilter("receiver_refresh_token_finish")) ;
    }

    /**
     * Certification is an int flag kept only in the database-package store.
     */
    public static void setUserCertification(int flag) {
        com.youku.pgc.qssk.database.UserDatabaseApi.setUserCertification(flag);
    }

    public static int getUserCertification() {
        return com.youku.pgc.qssk.database.UserDatabaseApi.getUserCertification();
    }

    /**
     * 单例，如果第一次调用，则从数据库中加载token到缓存api，如果已经被加载，则什么都不做
     */
    public static void loadUserTokenInfo() {
        // When the cache already reports a token, nothing is read. When the database returns no
        // token, the cache stays empty and only an error is logged, so isHasUserToken remains
        // false.
        Log.i(TAG, "isHasUserToken " + String.format("%b", UserCacheApi.isHasUserToken()));
        if (!UserCacheApi.isHasUserToken()) {
            UserTokenPo userTokenPo = UserDatabaseApi.getUserTokenInfo();
            if (null != userTokenPo) {
                Log.i(TAG, "loadUserTokenInfo");
                setUserTokenInfo(userTokenPo);
            } else {
                Log.e(TAG, "loadUserTokenInfo userToken null");
            }
        }
    }

    /**
     * Checks the in-memory cache only. sendKeepAlive and refreshUserToken use it to choose between
     * a keep-alive and a device registration.
     */
    public static boolean isHasUserToken() {
        return UserCacheApi.isHasUserToken();
    }

    public static String getUserToken() {
        return UserCacheApi.getUserTokenString();
    }

    /**
     * Writes the token to cache and database, then pushes its user id through setUserId to all
     * three tiers. po must not be null, since its user id is read unconditionally.
     */
    public static void setUserTokenInfo(UserTokenPo po) {
        UserCacheApi.setUserTokenInfo(po);
        UserDatabaseApi.setUserTokenInfo(po);
        User.setUserId(po.getUserId());
        Log.i(TAG, "setUserTokenInfo");
    }

    /**
     * Writes the status to both the cache and the database. userLogOut and doUserLogAgain set it
     * to 0 before reloading token info.
     */
    public static void setUserTokenStatus(int status) {
        UserCacheApi.setUserTokenStatus(status);
        UserDatabaseApi.setUserTokenStatus(status);
    }
    
    /**
     * Reads only the cache flag, which setUserLogin and backupDataToCache set. Every three-tier
     * getter branches on it.
     */
    public static boolean isUserLogin() {
        return UserCacheApi.isLogin();
    }
    
    public static void setUserLogin(boolean isLogin) {
        UserCacheApi.setLogin(isLogin);
    }
    
    /**
     * Shows a confirmation dialog on the given activity. OK dismisses it and runs userLogOut;
     * Cancel only dismisses it.
     */
    public static void doUserLogout(Activity activity) {
    	final AlertDialogObj alertObj = new AlertDialogObj();
    	alertObj.Init(activity);

    	alertObj.mContent.setVisibility(View.VISIBLE);
    	alertObj.mEditlayout.setVisibility(View.GONE);
    	alertObj.mTitle.setText("提示");
    	alertObj.mContent.setText("您已登录，现在要登出吗？");

    	alertObj.mOkBt.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			alertObj.mAlertDialog.dismiss();
    			userLogOut();
    		}
    	});
    	alertObj.mCancleBt.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			alertObj.mAlertDialog.dismiss();
    		}
    	});
	}
	
    /**
     * Order: token status 0 in cache and database, then loadUserTokenInfo, which reloads from the
     * database only if the cache has no token. The same USER_LOGOUT intent then goes out as a
     * system broadcast and on EventBus. refreshUserToken then sends a keep-alive or device
     * registration, and the database-package helper is torn down last. The cache login flag is not
     * changed here.
     */
    public static void userLogOut() {
    	setUserTokenStatus(0);
    	loadUserTokenInfo();
    	Intent intent = new Intent(Broadcast.USER_LOGOUT);
        mContext.sendBroadcast(intent);// 登出动作发送广播
        EventBus.getDefault().post(intent);
    	refreshUserToken();
    	com.youku.pgc.qssk.database.UserDatabaseHelper.destory();    
	}
    
    /**
     * On OK, repeats the status reset, token reload and USER_LOGOUT broadcasts of userLogOut, but
     * without refreshUserToken or the helper teardown, then opens the login screen.
     */
    public static void doUserLogAgain(Activity activity) {
    	final AlertDialogObj alertObj = new AlertDialogObj();
    	alertObj.Init(activity);

    	alertObj.mContent.setVisibility(View.VISIBLE);
    	alertObj.mEditlayout.setVisibility(View.GONE);
    	alertObj.mTitle.setText("提示");
    	alertObj.mContent.setText("密码已修改，你需要重新登录");

    	alertObj.mOkBt.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			alertObj.mAlertDialog.dismiss();
    			setUserTokenStatus(0);
    	    	loadUserTokenInfo();
    	    	Intent intent = new Intent(Broadcast.USER_LOGOUT);
    	        mContext.sendBroadcast(intent);// 重新登录的动作发送广播
    	        EventBus.getDefault().post(intent);
    			doUserLogin();
    		}
    	});
    	alertObj.mCancleBt.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			alertObj.mAlertDialog.dismiss();
    		}
    	});
	}
	
	/**
	 * Prompt shown when an action needs a login. OK dismisses it and starts the login activity
	 * through doUserLogin.
	 */
	public static void doUserLogIn(Activity activity) {
		final AlertDialogObj alertObj = new AlertDialogObj();
		alertObj.Init(activity);

		alertObj.mContent.setVisibility(View.VISIBLE);
		alertObj.mEditlayout.setVisibility(View.GONE);
		alertObj.mTitle.setText("提示");
		alertObj.mContent.setText("你现在处于未登录状态，请先登录");

		alertObj.mOkBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertObj.mAlertDialog.dismiss();
				doUserLogin();
			}
		});
		alertObj.mCancleBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertObj.mAlertDialog.dismiss();
			}
		});
	}
    
    /**
     * Returns the login state seen before any navigation. A false result means the login screen
     * has just been started, so the caller should stop its own action.
     */
    public static boolean checkAndLoginIn() {

		boolean isLogin = User.isUserLogin();

		if (!isLogin) {
			doUserLogin();
		}

		return isLogin ;
	}
    
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because mContext may be a non-Activity context, and Android
	 * requires that flag to start an activity from one.
	 */
	public static void doUserLogin() {
		Intent intent = new Intent(mContext, LoginYoukuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
    /**
     * Throttled to one attempt per alive_time_period seconds. With last_alive_time 1000, a call at
     * 1200 does nothing (200 < 300) and a call at 1300 sends and records 1300. The time is
     * recorded before the request, so a failed request still counts as an attempt. With a token it
     * sends a keep-alive; without one it registers the device.
     */
    public static void sendKeepAlive() {
        long now_time = System.currentTimeMillis() / 1000;
        if (now_time - last_alive_time >= alive_time_period) {
            // The time is read again, not taken from now_time, and narrowed to int through
            // Long.intValue to fit the field.
            last_alive_time = Long.valueOf(System.currentTimeMillis() / 1000).intValue();
            if (isHasUserToken()) {
                CloudApi.sendKeepAlive(new BaseListener() {

                    @Override
                    public ErrorCode OnRespData(JSONObject data, Map<String, Object> header) {
                        // The response is handed to the passport parser; the request's outcome is
                        // handled there, not in onFinish.
                        return PassportParser.parseKeepAlive(data, header);
                    }

                    @Override
                    public void onFinish(ErrorCode respcode) {
                        // Both outcomes are ignored in onFinish.
                        if (ErrorCode.isSuccess(respcode)) {

                        } else {

                        }

                    }

                });
            } else {
                // With no cached token, a device registration request is sent instead of a
                // keep-alive.
                PassportReqs.DeviceRegistInfo req = new PassportReqs.DeviceRegistInfo();
                CloudApi.sendReq(req, new BaseListener() {

                    @Override
                    public ErrorCode OnRespData(JSONObject data, Map<String, Object> header) {
                        return PassportParser.parseRegisterDevice(data, header);
                    }

                    @Override
                    public void onFinish(ErrorCode respcode) {
                        if (ErrorCode.isSuccess(respcode)) {

                        } else {

                        }

                    }

                });
            }

        }
    }

    /**
     * Same choice between keep-alive and device registration as sendKeepAlive, but not throttled
     * and without updating last_alive_time. It runs only when NetWorkUtils reports a connection,
     * checked here with mContext.
     */
    public static void refreshUserToken() {
        if (NetWorkUtils.hasInternet(mContext)) {
            if (isHasUserToken()) {
                CloudApi.sendKeepAlive(new BaseListener() {

                    @Override
                    public ErrorCode OnRespData(JSONObject data, Map<String, Object> header) {
                        return PassportParser.parseKeepAlive(data, header);
                    }

                    @Override
                    public void onFinish(ErrorCode respcode) {
                        if (ErrorCode.isSuccess(respcode)) {

                        } else {

                        }

                    }

                });
            } else {
                PassportReqs.DeviceRegistInfo req = new PassportReqs.DeviceRegistInfo();
                CloudApi.sendReq(req, new BaseListener() {

                    @Override
                    public ErrorCode OnRespData(JSONObject data, Map<String, Object> header) {
                        return PassportParser.parseRegisterDevice(data, header);
                    }

                    @Override
                    public void onFinish(ErrorCode respcode) {
                        if (ErrorCode.isSuccess(respcode)) {

                        } else {

                        }

                    }

                });
            }

        }
    }

    public static void setUserIgnoreVersionCode( int ignoreversion) {
        com.youku.pgc.qssk.database.UserDatabaseApi.setUserIgnoreVersionCode(ignoreversion) ;
    }

    public static int getUserIgnoreVersionCode() {
        return com.youku.pgc.qssk.database.UserDatabaseApi.getUserIgnoreVersionCode() ;
    }

    public static void setUserNextUpdateNoticeTime(int nextime) {
        com.youku.pgc.qssk.database.UserDatabaseApi.setUserNextUpdateNoticeTime(nextime) ;
    }

    public static int getUserNextUpdateNoticeTime() {
        return com.youku.pgc.qssk.database.UserDatabaseApi.getUserNextUpdateNoticeTime() ;
    }

    /**
     * Quality is stored as an int type code in the database-package store.
     */
    public static void setDefaultVideoQuality(int type){
        com.youku.pgc.qssk.database.UserDatabaseApi.setDefaultVideoQuality(type);
    }

    public static int getDefaultVideoQuality(){
        return com.youku.pgc.qssk.database.UserDatabaseApi.getDefaultVideoQuality();
    }

    public static void setNoWifiPlayFlag(int type){
        com.youku.pgc.qssk.database.UserDatabaseApi.setNoWifiPlayFlag(type);
    }

    /**
     * A stored 0 is reported as 2, so callers never receive 0. A store that was never written
     * therefore yields 2 if it reads back 0.
     */
    public static int getNoWifiPlayFlag(){
    	int k = com.youku.pgc.qssk.database.UserDatabaseApi.getNoWifiPlayFlag();
    	if(k == 0) {
    		k = 2;
    	}

    	return k;
    }
    
    /**
     * The message, stranger and auto-play switches below are plain booleans in the
     * database-package store.
     */
    public static void setNewMsgNoticeEnable(boolean ifNotice){
        com.youku.pgc.qssk.database.UserDatabaseApi.setNewMsgNoticeEnable(ifNotice);
    }
    
    public static boolean getNewMsgNoticeEnable(){
        return com.youku.pgc.qssk.database.UserDatabaseApi.getNewMsgNoticeEnable();
    }
    
    public static void setAcceptStrangerMsgEnable(boolean ifNotice){
        com.youku.pgc.qssk.database.UserDatabaseApi.setAcceptStrangerMsgEnable(ifNotice);
    }
    
    public static boolean getAcceptStrangerMsgEnable(){
        return com.youku.pgc.qssk.database.UserDatabaseApi.getAcceptStrangerMsgEnable();
    }
    
    public static void setAutoPlayVideoEnable(boolean ifNotice){
        com.youku.pgc.qssk.database.UserDatabaseApi.setAutoPlayVideoEnable(ifNotice);
    }
    
    public static boolean getAutoPlayVideoEnable(){
        return com.youku.pgc.qssk.database.UserDatabaseApi.getAutoPlayVideoEnable();
    }

    /**
     * Pushes locally edited nickname, signature, avatar and background to the server. Pending
     * edits come from the database-package store. Values that are still local file URIs are not
     * sent: each one posts a USER_INFO_UPLOAD service action named after its attribute. The
     * request goes out only if at least one field was filled. On failure the sync flag is cleared
     * and server data is queried again.
     */
    public static void updateUserSensi(){
    	if(NetWorkUtils.hasInternet()){
    		Map<EUserInfoAttr, String> changedUserInfos = com.youku.pgc.qssk.database.UserDatabaseApi.getChangedUserInfos();
    		if(null != changedUserInfos && !changedUserInfos.isEmpty()){
    			boolean isChange = false;
    			final PassportReqs.PassportUpdateSensi req = new PassportReqs.PassportUpdateSensi() ;
            	// Entries with a null key are skipped, and attributes other than the four handled
            	// are ignored here; gender goes through updateUserInfo.
            	for(Map.Entry<EUserInfoAttr, String> entry:changedUserInfos.entrySet()){
    	        	if(entry.getKey() != null){
    	        		switch(entry.getKey()){
    	        		case USER_NAME:
    	        			req.nick = entry.getValue();
    	        			isChange = true;
    	        			break;
    	        		case SIGNATURE:
    	        			req.signature = entry.getValue();
    	        			isChange = true;
    	        			break;
    	        		case AVATAR_URL:
    	        			String av = entry.getValue();
    	        			String[] aurls = new String[2];
    	        			// Exactly two parts give the small and big URLs. Any other count uses
    	        			// the first part for both: "a" gives "a","a" and "a,b,c" gives
    	        			// "a","a". The -1 limit keeps empty parts, so "" still yields one
    	        			// element and does not fail on [0].
    	        			if(av.split(",").length == 2){
    	        				aurls[0] = av.split(",")[0];
    	        				aurls[1] = av.split(",")[1];
    	        			}else {
    	        				aurls[0] = av.split(",", -1)[0];
    	        				aurls[1] = av.split(",", -1)[0];
    	        			}

    	        			// The comparison is case-insensitive because both sides are
    	        			// upper-cased. Only when both URLs are local files is the upload
    	        			// action posted. If only one is local, both are sent in the request as
    	        			// they are.
    	        			if(aurls[0].toUpperCase().startsWith("FILE:///") && aurls[1].toUpperCase().startsWith("FILE:///")) {
    	        				Intent in = new Intent(Broadcast.USER_INFO_UPLOAD);
    	        				in.putExtra("Extra", entry.getKey().name());
    	                        CloudDataService.postServiceAction(in);
    	        			}else {
    	        				req.avatar = aurls[0];
    	        				req.avatar_big = aurls[1];
    	    	        		isChange = true;
    	        			}
    	        			break;
    	        		case BACKGROUND_URL:
    	        			String bk = entry.getValue();
    	        			// A background given as a local file URI is handed to the upload
    	        			// action; any other value is sent in the request.
    	        			if(bk.toUpperCase().startsWith("FILE:///")) {
    	        				Intent in = new Intent(Broadcast.USER_INFO_UPLOAD);
    	        				in.putExtra("Extra", entry.getKey().name());
    	                        CloudDataService.postServiceAction(in);
    	        			}else {
    	        				req.background = bk;
    	    	        		isChange = true;
    	        			}
    	        			break;
    	        		default:
    	        			break;
    	        		}
    	        	}
    	        }
            	
            	// Without isChange, an entry that only triggered an upload would still send an
            	// empty update request.
            	if(isChange){
            		CloudApi.sendReq(req, new BaseListener() {

            			@Override
            			public void onFailed(ErrorCode retCode) {
            				// queryUserInfo fetches only when no pending changes remain, so after
            				// a failure the server copy is reloaded only once the change list is
            				// empty.
            				com.youku.pgc.qssk.database.UserDatabaseApi.setSyncFlag(0);
            				queryUserInfo();
            			}

            			@Override
            			public void onSuccess() {
            			}

            			@Override
            			public ErrorCode OnRespData(JSONObject data,
            					Map<String, Object> header) {
            				return PassportParser.parseUserInfo(data, header) ;
            			}            			
            		});
            	}
    		}
    	}
    }
    
    /**
     * Fetches the server profile only when no local edits are pending. The same condition is
     * checked again inside OnRespData, since edits may appear while the request is in flight. If
     * edits exist by then, the response is ignored and DEFAULT_OK is returned.
     */
    public static void queryUserInfo(){
    	if(NetWorkUtils.hasInternet()){
    		Map<EUserInfoAttr, String> changedUserInfos = com.youku.pgc.qssk.database.UserDatabaseApi.getChangedUserInfos();
    		if(null == changedUserInfos || changedUserInfos.isEmpty()){
    			CloudApi.passportSendMap(EApi.PASSPORT_GET_USERINFO, null, new BaseListener() {

    				@Override
    				public void onFailed(ErrorCode retCode) {
    				}

    				@Override
    				public ErrorCode OnRespData(JSONObject data,
    						Map<String, Object> header) {
    					ErrorCode result = ErrorCode.DEFAULT_OK ;
    					Map<EUserInfoAttr, String> changedUserInfos = com.youku.pgc.qssk.database.UserDatabaseApi.getChangedUserInfos();
    					if(null == changedUserInfos || changedUserInfos.isEmpty()){
    						if(null != LocalData.userInfo){
    							// Writes the background held in LocalData.userInfo to the store
    							// before this response is parsed; a null userInfo skips the step.
    							setUserHomeBackgroundUrl(LocalData.userInfo.background);
    						}
    						result = PassportParser.parseUserInfo(data, header) ;
    					}
    					return result ;
    				}

    			});
    		}
    	}
    }
    
    /**
     * Sends only a pending GENDER change, parsed as an integer: "1" sends gender 1. A non-numeric
     * value such as "x" throws, is caught, and leaves isChange false, so with no other change no
     * request is sent. On failure the server profile is queried again; unlike updateUserSensi, the
     * sync flag is not reset.
     */
    public static void updateUserInfo() {
		if (NetWorkUtils.hasInternet()) {
			Map<EUserInfoAttr, String> changedUserInfos = com.youku.pgc.qssk.database.UserDatabaseApi
					.getChangedUserInfos();
			if (null != changedUserInfos && !changedUserInfos.isEmpty()) {
				boolean isChange = false;
				final PassportReqs.PassportUpdateUserInfo req = new PassportReqs.PassportUpdateUserInfo();
				for (Map.Entry<EUserInfoAttr, String> entry : changedUserInfos
						.entrySet()) {
					if (entry.getKey() != null) {
						switch (entry.getKey()) {
						case GENDER:
							try {
								// Set to 0 first so that the field holds a defined value if the
								// parse below throws.
								req.gender = 0;
								req.gender = Integer.valueOf(entry.getValue());
								isChange = true;
							} catch (NumberFormatException e) {
							}
							break;
						default:
							break;
						}
					}
				}

				if (isChange) {
					CloudApi.sendReq(req, new BaseListener() {
						@Override
						public void onSuccess() {
							super.onSuccess();

						}

						@Override
						public void onFailed(ErrorCode retCode) {
							queryUserInfo();
						}

						@Override
						public ErrorCode OnRespData(JSONObject data,
								Map<String, Object> header) {
							return PassportParser.parseUserInfo(data, header);
						}
					});
				}
			}
		}
	}
    
    /**
     * Stores the object's toString form, which getLastMessagePo parses back. messagePo must not be
     * null.
     */
    public static void setLastMessagePo(MessagePo messagePo){
        com.youku.pgc.qssk.database.UserDatabaseApi.setUserMessagePo(messagePo.toString());
    }
    
    /**
     * Returns null when the parsed message has an empty last_text, so callers must check for null.
     */
    public static MessagePo getLastMessagePo(){
        String jsonString = com.youku.pgc.qssk.database.UserDatabaseApi.getUserMessagePo();
        MessagePo messagePo = MessagePo.parse(jsonString);
        if(TextUtils.isEmpty(messagePo.last_text)){
        	messagePo = null;
        }
        return messagePo;
    }
    
    /**
     * Stores the comment's toString form, which getLastCommentPo parses back. commentPo must not
     * be null.
     */
    public static void setLastCommentPo(CommentPo commentPo){
        com.youku.pgc.qssk.database.UserDatabaseApi.setUserCommentPo(commentPo.toString());
    }
    
    /**
     * Returns null when the parsed comment has an empty msg_id, the same pattern as
     * getLastMessagePo.
     */
    public static CommentPo getLastCommentPo(){
        String jsonString = com.youku.pgc.qssk.database.UserDatabaseApi.getUserCommentPo();
        CommentPo commentPo = CommentPo.parse(jsonString);
        if(TextUtils.isEmpty(commentPo.msg_id)){
        	commentPo = null;
        }
        return commentPo;
    }
    
    /**
     * The time is stored and returned as the caller's long value, without conversion.
     */
    public static void setLastCheckInPopTime(long time){
        com.youku.pgc.qssk.database.UserDatabaseApi.setLastCheckInPopTime(time);
    }
    
    public static long getLastCheckInPopTime(){
        return com.youku.pgc.qssk.database.UserDatabaseApi.getLastCheckInPopTime();
    }
 
    /**
     * Splash data is kept as opaque strings; this class does not parse them.
     */
    public static void setSplashInfo(String splashinfo) {
        com.youku.pgc.qssk.database.UserDatabaseApi.setSplashInfo(splashinfo);
    }

    public static String getSplashInfo() {
        return com.youku.pgc.qssk.database.UserDatabaseApi.getSplashInfo();
    }

    public static void setSplashInfoEx(String splash_ad_info_ex) {
        com.youku.pgc.qssk.database.UserDatabaseApi.setSplashInfoEx(splash_ad_info_ex);
    }

    public static String getSplashInfoEx() {
        return com.youku.pgc.qssk.database.UserDatabaseApi.getSplashInfoEx();
    }
    
    /**
     * Version code is stored as a plain int in the database-package store, separate from the
     * ignore-version value above.
     */
    public static int getVersionCode() {
        return com.youku.pgc.qssk.database.UserDatabaseApi.getVersionCode();
    }
    
    public static void setVersionCode(int version_code) {
        com.youku.pgc.qssk.database.UserDatabaseApi.setVersionCode(version_code);
    }
    
    /**
     * Callback from the latest refreshToken call; replaced on every call.
     */
    private static Callback mCallback ;
    
    /**
     * Passes the delivering receiver back so that the callback can unregister exactly that
     * instance.
     */
    interface Callback{
    	abstract void onFinish(boolean isSuccess, RefreshTokenReceiver mRefreshTokenReceiver) ;
    }
    
    /**
     * Forwards the boolean extra "receiver_refresh_token_finish_success_tag" to its callback,
     * treating a missing extra as false. It unregisters nothing itself; the callback does that.
     */
    static class RefreshTokenReceiver extends BroadcastReceiver{
    	
    	Callback mCallback ;
    	public RefreshTokenReceiver(Callback callback) {
    		mCallback = callback ;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(mCallback != null) {
				mCallback.onFinish(intent.getBooleanExtra("receiver_refresh_token_finish_success_tag", false), this) ;
			}
		}

    };
    
    /**
     * Receiver registered by the latest refreshToken call; replaced on every call.
     */
    private static RefreshTokenReceiver mRefreshTokenReceiver ;
    /**
     * Public result hook for refreshToken, told only whether the refresh succeeded.
     */
    public interface RefreshTokenCallback{
		void onFinish(boolean isSuccess) ;
    }

	public final static String cookieSeparator = "#@@#";
    
}
