/*
 * Holds one account's login details in memory; UserPreferenceApi.restoreUserCacheData copies them
 * into preferences when the account is restored.
 */
package com.youku.pgc.qssk.user;

final class UserSwitchPo {

	/**
	 * Every field starts as "" rather than null, so a getter returns null only if a setter was
	 * given null.
	 */
	private String userId = "";

	private String userName = "";

	private String userMobile = "";

	private String userLoginAccount = "";

	private String userLoginHash = "";

	private String userCookie = "";

	/**
	 * This field and userWebToken are not among those restoreUserCacheData writes to preferences.
	 */
	private String userCookieSessionId = "";

	private String userWebToken = "";

	private String userAccessToken = "";

	private String userRefreshToken = "";

	/**
	 * Kept as a String, matching the string-typed USER_EXPIRES_IN preference key it is written to.
	 */
	private String userExpires_in = "";

	/**
	 * Unlike the other accessors these two are public, but the class itself is package-private, so
	 * they are still reachable only within this package.
	 */
	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	protected String getUserWebToken() {
		return userWebToken;
	}

	protected void setUserWebToken(String userWebToken) {
		this.userWebToken = userWebToken;
	}

	protected String getUserCookieSessionId() {
		return userCookieSessionId;
	}

	protected void setUserCookieSessionId(String userCookieSessionId) {
		this.userCookieSessionId = userCookieSessionId;
	}

	protected String getUserCookie() {
		return userCookie;
	}

	protected void setUserCookie(String userCookie) {
		this.userCookie = userCookie;
	}

	protected String getUserName() {
		return userName;
	}

	protected void setUserName(String userName) {
		this.userName = userName;
	}

	protected String getUserId() {
		return userId;
	}

	protected void setUserId(String userId) {
		this.userId = userId;
	}

	protected String getUserLoginAccount() {
		return userLoginAccount;
	}

	protected void setUserLoginAccount(String userLoginAccount) {
		this.userLoginAccount = userLoginAccount;
	}

	protected String getUserLoginHash() {
		return userLoginHash;
	}

	protected void setUserLoginHash(String userLoginHash) {
		this.userLoginHash = userLoginHash;
	}

	protected String getUserAccessToken() {
		return userAccessToken;
	}

	protected void setUserAccessToken(String userAccessToken) {
		this.userAccessToken = userAccessToken;
	}

	protected String getUserRefreshToken() {
		return userRefreshToken;
	}

	protected void setUserRefreshToken(String userRefreshToken) {
		this.userRefreshToken = userRefreshToken;
	}

	protected String getUserExpires_in() {
		return userExpires_in;
	}

	protected void setUserExpires_in(String userExpires_in) {
		this.userExpires_in = userExpires_in;
	}
}
