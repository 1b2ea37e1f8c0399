/*
 * A mutable bean of five account strings: id, display name, login account, hash and mobile number.
 * Each field stays null until it is set. It has no logic beyond its getters and setters.
 */
package com.youku.pgc.qssk.user;

/**
 * One account of the users table, as the account list reads and writes it.
 */
public class AccountPo {
	private String userId;
	private String userName;
	private String userLoginAccount;
	private String userHash;
	/**
	 * The mobile number has a setter but no getter in this class.
	 */
	private String userMobile;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserLoginAccount() {
		return userLoginAccount;
	}
	public void setUserLoginAccount(String userLoginAccount) {
		this.userLoginAccount = userLoginAccount;
	}

	public String getUserHash() {
		return userHash;
	}
	public void setUserHash(String userHash) {
		this.userHash = userHash;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}
}
