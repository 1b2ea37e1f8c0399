/*
 * Reads and writes the current account's login fields as preferences through PreferencesUtils,
 * using one static Context shared by every method. setContext must run before any other call,
 * since each call passes mContext on. Keys are the name fields of UserDefine.EPFColunm plus the
 * literal "user_mobile_phone". clearAllUserPreferenceData and restoreUserCacheData touch the same
 * nine keys, and getData and putData give typed access by column.
 */
package com.youku.pgc.qssk.user;

import android.content.Context;
import android.text.TextUtils;

import com.youku.framework.utils.PreferencesUtils;

class UserPreferenceApi {

	private static Context mContext;

	public static void setContext(Context context)
	{
		mContext = context;
	}

	/**
	 * Removes all nine login keys; any key added to restoreUserCacheData needs a matching remove
	 * here, or it outlives a clear.
	 */
	protected static void clearAllUserPreferenceData() {
		PreferencesUtils.removeString(mContext,
				UserDefine.EPFColunm.USER_ID.name);
		PreferencesUtils.removeString(mContext,
				UserDefine.EPFColunm.USER_NAME.name);
		PreferencesUtils.removeString(mContext,
				UserDefine.EPFColunm.USER_LOGIN_ACCOUNT.name);
		PreferencesUtils.removeString(mContext,
				UserDefine.EPFColunm.USER_LOGIN_HASH.name);
		PreferencesUtils.removeString(mContext,
				UserDefine.EPFColunm.USER_COOKIE.name);
		// The mobile number uses a literal key with no EPFColunm entry, so getData and putData
		// cannot reach it.
		PreferencesUtils.removeString(mContext,
				"user_mobile_phone");
		PreferencesUtils.removeString(mContext,
				UserDefine.EPFColunm.USER_ACCESS_TOKEN.name);
		PreferencesUtils.removeString(mContext,
				UserDefine.EPFColunm.USER_REFRESH_TOKEN.name);
		PreferencesUtils.removeString(mContext,
				UserDefine.EPFColunm.USER_EXPIRES_IN.name);
	}

	/**
	 * Overwrites each of the nine keys from the saved snapshot, and a null snapshot changes
	 * nothing. UserSwitchPo fields start as "", so fields never set are written as empty strings
	 * rather than skipped.
	 */
	protected static void restoreUserCacheData(UserSwitchPo mUserSwitchPo) {
		if (mUserSwitchPo != null) {
			PreferencesUtils.putString(mContext,
					UserDefine.EPFColunm.USER_ID.name,
					mUserSwitchPo.getUserId());
			PreferencesUtils.putString(mContext,
					UserDefine.EPFColunm.USER_NAME.name,
					mUserSwitchPo.getUserName());

			PreferencesUtils.putString(mContext,
					UserDefine.EPFColunm.USER_LOGIN_ACCOUNT.name,
					mUserSwitchPo.getUserLoginAccount());
			PreferencesUtils.putString(mContext,
					UserDefine.EPFColunm.USER_LOGIN_HASH.name,
					mUserSwitchPo.getUserLoginHash());
			PreferencesUtils.putString(mContext,
					UserDefine.EPFColunm.USER_COOKIE.name,
					mUserSwitchPo.getUserCookie());
			PreferencesUtils.putString(mContext,
					"user_mobile_phone",
					mUserSwitchPo.getUserMobile());
			PreferencesUtils.putString(mContext,
					UserDefine.EPFColunm.USER_ACCESS_TOKEN.name,
					mUserSwitchPo.getUserAccessToken());
			PreferencesUtils.putString(mContext,
					UserDefine.EPFColunm.USER_REFRESH_TOKEN.name,
					mUserSwitchPo.getUserRefreshToken());
			PreferencesUtils.putString(mContext,
					UserDefine.EPFColunm.USER_EXPIRES_IN.name,
					mUserSwitchPo.getUserExpires_in());
		}
	}

	/**
	 * True only when a non-empty user id is stored, since TextUtils.isEmpty treats both null and
	 * "" as absent.
	 */
	protected static boolean isHaveHistoryAccount() {
		if (TextUtils.isEmpty(PreferencesUtils.getString(mContext,
				UserDefine.EPFColunm.USER_ID.name))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * GET/SET USER ID
	 */
	protected static String getUserId() {
		return PreferencesUtils.getString(mContext,
				UserDefine.EPFColunm.USER_ID.name);
	}

	protected static void setUserId(String userId) {
		PreferencesUtils.putString(mContext, UserDefine.EPFColunm.USER_ID.name,
				userId);
	}

	/**
	 * GET/SET USER NAME
	 */
	protected static String getUserName() {
		return PreferencesUtils.getString(mContext,
				UserDefine.EPFColunm.USER_NAME.name);
	}

	protected static void setUserName(String userName) {
		PreferencesUtils.putString(mContext,
				UserDefine.EPFColunm.USER_NAME.name, userName);
	}

	/**
	 * GET/SET USER MOBILE
	 */
	protected static void setUserMobile(String mobile) {
		PreferencesUtils.putString(mContext,
				"user_mobile_phone", mobile);
	}

	protected static String getUserMobile() {
		return PreferencesUtils.getString(mContext,
				"user_mobile_phone");
	}

	/**
	 * GET/SET USER LOGIN ACCOUNT
	 */
	protected static String getUserLoginAccount() {
		return PreferencesUtils.getString(mContext,
				UserDefine.EPFColunm.USER_LOGIN_ACCOUNT.name);
	}

	protected static void setUserLoginAccount(String userLogcaAccount) {
		PreferencesUtils.putString(mContext,
				UserDefine.EPFColunm.USER_LOGIN_ACCOUNT.name, userLogcaAccount);
	}

	/**
	 * GET/SET USER LOGIN HASH
	 */
	protected static String getUserLoginHash() {
		return PreferencesUtils.getString(mContext,
				UserDefine.EPFColunm.USER_LOGIN_HASH.name);
	}

	protected static void setUserLoginHash(String userLogcaHash) {
		PreferencesUtils.putString(mContext,
				UserDefine.EPFColunm.USER_LOGIN_HASH.name, userLogcaHash);
	}

	/**
	 * GET/SET USER COOKIE
	 */
	protected static String getUserCookie() {
		return PreferencesUtils.getString(mContext,
				UserDefine.EPFColunm.USER_COOKIE.name);
	}

	protected static void setUserCookie(String userCookie) {
		PreferencesUtils.putString(mContext,
				UserDefine.EPFColunm.USER_COOKIE.name, userCookie);
	}

	/**
	 * GET/SET USER ACCESS TOKEN
	 */
	protected static String getUserAccessToken() {
		return PreferencesUtils.getString(mContext,
				UserDefine.EPFColunm.USER_ACCESS_TOKEN.name);
	}

	protected static void setUserAccessToken(String userAccessToken) {
		PreferencesUtils.putString(mContext,
				UserDefine.EPFColunm.USER_ACCESS_TOKEN.name, userAccessToken);
	}

	/**
	 * GET/SET USER EXPIRES IN
	 */
	protected static String getUserExpires_in() {
		return PreferencesUtils.getString(mContext,
				UserDefine.EPFColunm.USER_EXPIRES_IN.name);
	}

	protected static void setUserExpires_in(String expires_in) {
		PreferencesUtils.putString(mContext,
				UserDefine.EPFColunm.USER_EXPIRES_IN.name, expires_in);
	}

	/**
	 * GET/SET USER REFRESH TOKEN
	 */
	protected static String getUserRefreshToken() {
		return PreferencesUtils.getString(mContext,
				UserDefine.EPFColunm.USER_REFRESH_TOKEN.name);
	}

	protected static void setUserRefreshToken(String userRefreshToken) {
		PreferencesUtils.putString(mContext,
				UserDefine.EPFColunm.USER_REFRESH_TOKEN.name, userRefreshToken);
	}

	/**
	 * Picks the getter that matches the column's declared type and reads under its name field; a
	 * NONE column such as MAX matches no case and yields null.
	 */
	public static Object getData(UserDefine.EPFColunm colname) {
		Object ret = null;
		switch (colname.type) {
			case STRING:
				ret = PreferencesUtils.getString(mContext, colname.name);
				break;
			case INT:
				ret = PreferencesUtils.getInt(mContext, colname.name);
				break;
			case LONG:
				ret = PreferencesUtils.getLong(mContext, colname.name);
				break;
		}

		return ret;
	}

	/**
	 * Casts value to the type the column declares, so an Integer passed for a STRING column throws
	 * ClassCastException. Returns whatever the chosen put call returns, or null for a NONE column.
	 */
	public static Object putData(UserDefine.EPFColunm colname, Object value) {
		Object ret = null;
		switch (colname.type) {
			case STRING:
				ret = PreferencesUtils.putString(mContext, colname.name, (String)value);
				break;
			case INT:
				ret = PreferencesUtils.putInt(mContext, colname.name, (Integer)value);
				break;
			case LONG:
				ret = PreferencesUtils.putLong(mContext, colname.name, (Long)value);
				break;
		}

		return ret;
	}
}
