/*
 * Defines the enums that describe stored user fields, where each column entry pairs a storage key
 * string with an EType saying how its value is read and written. UserPreferenceApi uses EPFColunm
 * entries as preference keys and switches on their type.
 */
package com.youku.pgc.qssk.user;

public class UserDefine {

	public enum EType
	{
		NONE,
		STRING,
		INT,
		LONG
	}

	public enum ENoWifiPlayFlag {
		NONE,
		ENABLE,
		DISABLE
	}

	public enum EDBColum {

		USER_ID("user_id", EType.STRING),
		USER_NAME("user_name", EType.STRING),
		USER_COOKIE("user_cookie", EType.STRING),
		USER_LOGIN_ACCOUNT("user_login_account", EType.STRING),
		USER_LOGIN_HASH("user_login_hash", EType.STRING),
		USER_ACCESS_TOKEN("user_access_token", EType.STRING),
		USER_EXPIRES_IN("user_expires_in", EType.STRING),
		USER_REFRESH_TOKEN("user_refresh_token", EType.STRING),
		MAX("", EType.NONE);

		String name;
		EType type;

		private EDBColum(String column, EType eType) {
			name = column;
			type = eType;
		}
	}

	/**
	 * The name field holds the storage key, e.g. USER_ID carries "user_id", unlike the enum's
	 * name() which gives "USER_ID". MAX has type NONE, for which getData and putData return null.
	 */
	public enum EPFColunm {
		USER_ID("user_id", EType.STRING),
		USER_NAME("user_name", EType.STRING),
		USER_COOKIE("user_cookie", EType.STRING),
		USER_LOGIN_ACCOUNT("user_login_account", EType.STRING),
		USER_LOGIN_HASH("user_login_hash", EType.STRING),
		USER_ACCESS_TOKEN("user_access_token", EType.STRING),
		USER_EXPIRES_IN("user_expires_in", EType.STRING),
		USER_REFRESH_TOKEN("user_refresh_token", EType.STRING),
		MAX("", EType.NONE);

		String name;
		EType type;

		private EPFColunm(String column, EType eType) {
			name = column;
			type = eType;
		}
	}
}
