/*
 * Exposes each stored preference and profile field as a static get/set pair, and every pair
 * forwards to UserDatabaseHelper. Update-notice state, playback quality and the on/off switches go
 * to its per-user setting table. Profile fields, crash-log time, the message and comment Po values
 * and the version code go to its per-user info table, and splash data goes to app-wide info rows.
 * Boolean switches are stored as 0 for on and 1 for off, so a switch that has never been written
 * reads back as on.
 */
package com.youku.pgc.qssk.database;

import com.youku.pgc.qssk.database.UserDatabaseStatement.ESetting;
import com.youku.pgc.qssk.database.UserDatabaseStatement.EUserInfoAttr;

import java.util.Map;

public class UserDatabaseApi {

	// Notice
	public static void setUserIgnoreVersionCode(int ignoreVersionCode) {
		// Stored as text in the setting row keyed by the current user id and this attribute; a
		// later call replaces the earlier value.
		UserDatabaseHelper.setUserSettingInt(ESetting.IGNORE_VERSION_CODE,
				ignoreVersionCode);
	}

	public static int getUserIgnoreVersionCode() {
		// Returns 0 when nothing is stored, when the user id is empty or when the stored text is
		// not an integer, so 0 also stands for unset.
		return UserDatabaseHelper
				.getUserSettingInt(ESetting.IGNORE_VERSION_CODE);
	}

	public static void setUserNextUpdateNoticeTime(int nexttime) {
		UserDatabaseHelper.setUserSettingInt(
				ESetting.NEXT_UPDATE_NOTICE_TIME, nexttime);
	}

	public static int getUserNextUpdateNoticeTime() {
		return UserDatabaseHelper
				.getUserSettingInt(ESetting.NEXT_UPDATE_NOTICE_TIME);
	}

	// PLayer
	public static void setDefaultVideoQuality(int videoQuality) {
		UserDatabaseHelper.setUserSettingInt(ESetting.DEFAULT_VIDEO_QUALITY,
				videoQuality);
	}

	public static int getDefaultVideoQuality() {
		return UserDatabaseHelper
				.getUserSettingInt(ESetting.DEFAULT_VIDEO_QUALITY);
	}

	public static void setNoWifiPlayFlag(int flag) {
		UserDatabaseHelper.setUserSettingInt(ESetting.NOWIFI_PLAY_FLAG, flag);
	}

	public static int getNoWifiPlayFlag() {
		return UserDatabaseHelper.getUserSettingInt(ESetting.NOWIFI_PLAY_FLAG);
	}

	// Notification
	public static void setNewMsgNoticeEnable(boolean enable) {
		// Writes 0 for true and 1 for false; the getter's == 0 test turns this back into the
		// boolean.
		UserDatabaseHelper.setUserSettingInt(
				ESetting.NEW_MSG_NOTICE_DISABLE, enable ? 0 : 1);
	}

	public static boolean getNewMsgNoticeEnable() {
		// A missing row reads as 0 and therefore as enabled.
		return UserDatabaseHelper.getUserSettingInt(ESetting.NEW_MSG_NOTICE_DISABLE) == 0;
	}

	public static void setAcceptStrangerMsgEnable(boolean enable) {
		UserDatabaseHelper.setUserSettingInt(
				ESetting.ACCEPT_STRANGER_MSG_DISABLE, enable ? 0 : 1);
	}

	public static boolean getAcceptStrangerMsgEnable() {
		return UserDatabaseHelper.getUserSettingInt(ESetting.ACCEPT_STRANGER_MSG_DISABLE) == 0;
	}

	public static void setLastCheckInPopTime(long lastPopTime) {
		// Goes through the long variant so values beyond the int range are stored and read back in
		// full.
		UserDatabaseHelper.setUserSettingLong(
				ESetting.LAST_CHECK_IN_POP_TIME, lastPopTime);
	}

	public static long getLastCheckInPopTime() {
		return UserDatabaseHelper
				.getUserSettingLong(ESetting.LAST_CHECK_IN_POP_TIME);
	}

	// Auto Play
	public static void setAutoPlayVideoEnable(boolean enable) {
		// Same encoding as the notice switches: true is stored as 0, and an unwritten row reads as
		// enabled.
		UserDatabaseHelper
				.setUserSettingInt(ESetting.AUTO_PLAY_VIDEO_ENABLE,
						enable ? 0 : 1);
	}

	public static boolean getAutoPlayVideoEnable() {
		return UserDatabaseHelper
				.getUserSettingInt(ESetting.AUTO_PLAY_VIDEO_ENABLE) == 0;
	}

	public static String getUserAvatarUrl() {
		// Returns an empty string when the user id is empty or no row exists.
		return UserDatabaseHelper.getUserInfoString(EUserInfoAttr.AVATAR_URL);
	}

	public static void setUserAvatarUrl(String userAvatarUrl) {
		// Writes the info row with sync 0; the Sync variant below writes the same row with sync 1,
		// and since the row is replaced whole, the last call decides the flag.
		UserDatabaseHelper.updataUserInfoString(EUserInfoAttr.AVATAR_URL,
				userAvatarUrl);
	}

	public static void setUserAvatarUrlSync(String userAvatarUrl) {
		// Passes 1 as the sync column value, marking the row differently from the plain setter.
		UserDatabaseHelper.updataUserInfoString(EUserInfoAttr.AVATAR_URL,
				userAvatarUrl, 1);
	}

	public static void setSyncFlag(int flag) {
		UserDatabaseHelper.updataSyncFlag(flag);
	}

	public static String getUserHomeBackgroundUrl() {
		return UserDatabaseHelper
				.getUserInfoString(EUserInfoAttr.BACKGROUND_URL);
	}

	public static void setUserHomeBackgroundUrl(String homeBackgroundUrl) {
		UserDatabaseHelper.updataUserInfoString(EUserInfoAttr.BACKGROUND_URL,
				homeBackgroundUrl);
	}

	public static void setUserHomeBackgroundUrlSync(String homeBackgroundUrl) {
		UserDatabaseHelper.updataUserInfoString(EUserInfoAttr.BACKGROUND_URL,
				homeBackgroundUrl, 1);
	}

	public static String getUserName() {
		return UserDatabaseHelper.getUserInfoString(EUserInfoAttr.USER_NAME);
	}

	public static void setUserName(String userName) {
		UserDatabaseHelper.updataUserInfoString(EUserInfoAttr.USER_NAME,
				userName);
	}

	public static void setUserNameSync(String userName) {
		UserDatabaseHelper.updataUserInfoString(EUserInfoAttr.USER_NAME,
				userName, 1);
	}

	public static int getUserGender() {
		// Parsed from the stored text; a missing or non-numeric value yields 0.
		return UserDatabaseHelper.getUserInfoInt(EUserInfoAttr.GENDER);
	}

	public static void setUserGender(int userGender) {
		UserDatabaseHelper.updataUserInfoInt(EUserInfoAttr.GENDER, userGender);
	}

	public static void setUserGenderSync(int userGender) {
		UserDatabaseHelper.updataUserInfoInt(EUserInfoAttr.GENDER, userGender,
				1);
	}

	public static String getUserSignature() {
		return UserDatabaseHelper.getUserInfoString(EUserInfoAttr.SIGNATURE);
	}

	public static void setUserSignature(String userSignature) {
		UserDatabaseHelper.updataUserInfoString(EUserInfoAttr.SIGNATURE,
				userSignature);
	}

	public static void setUserSignatureSync(String userSignature) {
		UserDatabaseHelper.updataUserInfoString(EUserInfoAttr.SIGNATURE,
				userSignature, 1);
	}

	public static String getUserMobile() {
		return UserDatabaseHelper.getUserInfoString(EUserInfoAttr.USER_MOBILE);
	}

	public static void setUserMobile(String userMobile) {
		UserDatabaseHelper.updataUserInfoString(EUserInfoAttr.USER_MOBILE,
				userMobile);
	}

	public static void setUserMobileSync(String userMobile) {
		UserDatabaseHelper.updataUserInfoString(EUserInfoAttr.USER_MOBILE,
				userMobile, 1);
	}

	/**
	 * Returns null instead of an empty map when the query finds no rows, when the user id is empty
	 * or when reading fails, so callers must check for null.
	 */
	public static Map<EUserInfoAttr, String> getChangedUserInfos() {
		return UserDatabaseHelper.getChangedUserInfos();
	}

	public static void setUserCertification(int userCertification) {
		UserDatabaseHelper.updataUserInfoInt(EUserInfoAttr.CERTIFICATION,
				userCertification);
	}

	public static int getUserCertification() {
		return UserDatabaseHelper.getUserInfoInt(EUserInfoAttr.CERTIFICATION);
	}

	public static void setLastSendCrashLogTime(long lastSendCrashLogTime) {
		// Stored as decimal text in the per-user info table with sync 0; the getter parses it back
		// and yields 0 for an empty or non-numeric value.
		UserDatabaseHelper.updataUserInfoLong(
				EUserInfoAttr.LAST_SEND_CRASH_LOG, lastSendCrashLogTime);
	}

	public static long getLastSendCrashLogTime() {
		return UserDatabaseHelper
				.getUserInfoLong(EUserInfoAttr.LAST_SEND_CRASH_LOG);
	}

	public static void setUserMessagePo(String commentPo) {
		UserDatabaseHelper
				.updataUserInfoString(EUserInfoAttr.MESSAGE_PO, commentPo);
	}

	public static String getUserMessagePo() {
		return UserDatabaseHelper.getUserInfoString(EUserInfoAttr.MESSAGE_PO);
	}

	public static void setUserCommentPo(String commentPo) {
		UserDatabaseHelper
				.updataUserInfoString(EUserInfoAttr.COMMENT_PO, commentPo);
	}

	public static String getUserCommentPo() {
		return UserDatabaseHelper.getUserInfoString(EUserInfoAttr.COMMENT_PO);
	}

	public static void setSplashInfo(String info) {
		// Uses the app-wide info rows under the _app_ id, so the value is shared by all users and
		// can be read or written while the user id is empty.
		UserDatabaseHelper.updataInfoString(EUserInfoAttr.SPLASH_INFO, info, 0);
	}

	public static String getSplashInfo() {
		return UserDatabaseHelper.getInfoString(EUserInfoAttr.SPLASH_INFO);
	}

	public static void setSplashInfoEx(String info) {
		UserDatabaseHelper.updataInfoString(EUserInfoAttr.SPLASH_INFO_EX, info, 0);
	}

	public static String getSplashInfoEx() {
		return UserDatabaseHelper.getInfoString(EUserInfoAttr.SPLASH_INFO_EX);
	}

	public static void setVersionCode(int versionCode) {
		// Unlike the splash values, the version code is kept in the current user's info rows, so
		// it reads 0 when the user id is empty.
		UserDatabaseHelper.updataUserInfoInt(EUserInfoAttr.VERSION_CODE, versionCode, 0);
	}

	public static int getVersionCode() {
		return UserDatabaseHelper.getUserInfoInt(EUserInfoAttr.VERSION_CODE);
	}
}
