/*
 * Carries one token record (owner id, token text, type and status), mirroring the columns of the
 * user_token table.
 */
package com.youku.pgc.qssk.user;

public class UserTokenPo {
	/**
	 * Type codes; 0 marks a token whose type was never set, which is the value a new object starts
	 * with.
	 */
	static final public int USER_TOKEN_TYPE_NONE = 0;
	static final public int USER_TOKEN_TYPE_DEVICE = 1;
	static final public int USER_TOKEN_TYPE_USER = 2;

	/**
	 * Status codes; a new object starts at INIT (0) until it is set to ACTIVE (1).
	 */
	static final public int USER_TOKEN_STATUS_INIT = 0;
	static final public int USER_TOKEN_STATUS_ACTIVE = 1;

	private String userId = null;
	private String userToken = null;

	private int userTokenType = USER_TOKEN_TYPE_NONE;
	private int userTokenStatus = USER_TOKEN_STATUS_INIT;

	/**
	 * ======================================================
	 * accessor
	 * ======================================================
	 */

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}


	public String getUserToken() {
		return userToken;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public int getUserTokenType() {
		return userTokenType;
	}
	public void setUserTokenType(int userTokenType) {
		this.userTokenType = userTokenType;
	}

	public int getUserTokenStatus() {
		return userTokenStatus;
	}
	public void setUserTokenStatus(int userTokenStatus) {
		this.userTokenStatus = userTokenStatus;
	}

	/**
	 * Prints every field including the raw token; a fresh object gives type=0 status=0 userid=null
	 * userToken=null.
	 */
	@Override
	public String toString() {
		return "UserToken : type=" + userTokenType +
						" status=" + userTokenStatus +
						" userid=" + userId +
						" userToken=" + userToken;
	}
}
