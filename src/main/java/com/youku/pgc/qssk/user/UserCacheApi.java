/*
 * Keeps the current user's identity, credentials, session strings and images in static fields
 * shared across the process. Callers must be in the same package. Login checks come from the
 * UserTokenPo set through setUserTokenInfo, not from the other fields. clearAllCacheData empties
 * the strings and drops the images but leaves the token. restoreUserCacheData copies the strings
 * back from a UserSwitchPo.
 */
package com.youku.pgc.qssk.user;

import android.graphics.drawable.Drawable;

import com.youku.framework.utils.StringUtils;

class UserCacheApi {

    private static boolean isLogin = false;

    private static String userId = "";

    private static String userName = "";

    private static String userMobile = "";

    private static String userLoginAccount = "";

    private static String userLoginHash = "";

    /**
     * Null means isLogin and isHasUserToken both report false and getUserTokenString returns null.
     */
    private static UserTokenPo userToken = null;

    private static String userCookie = "";

    private static String userCookieSessionId = "";

    private static String userWebToken = "";

    private static String userAccessToken = "";

    private static String userRefreshToken = "";

    private static String userExpires_in = "";

    /**
     * Decoded images held statically until replaced or cleared.
     */
    private static Drawable userAvatarDrawable = null;
    private static Drawable userBgDrawable = null;

    protected static Drawable getUserAvatarDrawable() {
        return userAvatarDrawable;
    }

    protected static void setUserAvatarDrawable(Drawable r) {
        userAvatarDrawable = r;
    }

    protected static Drawable getUserBgDrawable() {
        return userBgDrawable;
    }

    protected static void setUserBgDrawable(Drawable r) {
        userBgDrawable = r;
    }

    public static String getUserMobile() {
        return userMobile;
    }

    protected static String getUserWebToken() {
        return userWebToken;
    }

    protected static void setUserWebToken(String userWebToken) {
        UserCacheApi.userWebToken = userWebToken;
    }

    protected static String getUserCookieSessionId() {
        return userCookieSessionId;
    }

    protected static void setUserCookieSessionId(String userCookieSessionId) {
        UserCacheApi.userCookieSessionId = userCookieSessionId;
    }

    public static void setUserMobile(String userMobile) {
        UserCacheApi.userMobile = userMobile;
    }

    protected static String getUserCookie() {
        return userCookie;
    }

    protected static void setUserCookie(String userCookie) {
        UserCacheApi.userCookie = userCookie;
    }

    protected static String getUserName() {
        return userName;
    }

    protected static void setUserName(String userName) {
        UserCacheApi.userName = userName;
    }

    // Logged in: token of type 2 whose status is 1
    protected static boolean isLogin() {
        // A null token reads as logged out; type 2 with status 0 also gives false.
        return userToken == null ? false
                : userToken.getUserTokenType() == 2
                && userToken.getUserTokenStatus() == 1;
    }

    protected static void setLogin(boolean isLogin) {
        UserCacheApi.isLogin = isLogin;
    }

    protected static String getUserId() {
        return userId;
    }

    protected static void setUserId(String userId) {
        UserCacheApi.userId = userId;
    }

    protected static String getUserLoginAccount() {
        return userLoginAccount;
    }

    protected static void setUserLoginAccount(String userLoginAccount) {
        UserCacheApi.userLoginAccount = userLoginAccount;
    }

    protected static String getUserLoginHash() {
        return userLoginHash;
    }

    protected static void setUserLoginHash(String userLoginHash) {
        UserCacheApi.userLoginHash = userLoginHash;
    }

    protected static String getUserAccessToken() {
        return userAccessToken;
    }

    protected static void setUserAccessToken(String userAccessToken) {
        UserCacheApi.userAccessToken = userAccessToken;
    }

    protected static String getUserRefreshToken() {
        return userRefreshToken;
    }

    protected static void setUserRefreshToken(String userRefreshToken) {
        UserCacheApi.userRefreshToken = userRefreshToken;
    }

    protected static String getUserExpires_in() {
        return userExpires_in;
    }

    protected static void setUserExpires_in(String userExpires_in) {
        UserCacheApi.userExpires_in = userExpires_in;
    }

    /**
     * Ignores the token type. Example: type 1, status 1, with non-blank id and token gives true
     * here while isLogin gives false.
     */
    protected static boolean isHasUserToken() {
        return userToken == null ? false
                : userToken.getUserTokenStatus() == 1
                && !StringUtils.isBlank(userToken.getUserId())
                && !StringUtils.isBlank(userToken.getUserToken());
    }

    protected static void setUserTokenInfo(UserTokenPo user) {
        // Stores the reference itself, so setUserTokenStatus later changes the caller's object.
        userToken = user;
    }

    protected static void setUserTokenStatus(int status) {
        // Changes only type-2 tokens; a null token or any other type leaves the status unchanged.
        if (userToken != null && userToken.getUserTokenType() == 2) {
            userToken.setUserTokenStatus(status);
        }
    }

    protected static String getUserTokenString() {
        // Returns null, not "", when no token is set, unlike the string getters above.
        return userToken == null ? null : userToken.getUserToken();
    }

    /**
     * userToken is left in place, so isLogin and isHasUserToken give the same results after this
     * call.
     */
    protected static void clearAllCacheData() {
        isLogin = false;

        userId = "";
        userName = "";
        userMobile = "";
        userLoginAccount = "";
        userLoginHash = "";

        userCookie = "";
        userCookieSessionId = "";
        userWebToken = "";
        userAccessToken = "";
        userRefreshToken = "";
        userExpires_in = "";

        userAvatarDrawable = null;
        userBgDrawable = null;
    }

    protected static void restoreUserCacheData(UserSwitchPo mUserSwitchPo) {
        // A null argument changes nothing; the images and the token are never restored from it.
        if (mUserSwitchPo != null) {
            userId = mUserSwitchPo.getUserId();
            userName = mUserSwitchPo.getUserName();
            userMobile = mUserSwitchPo.getUserMobile();
            userLoginAccount = mUserSwitchPo.getUserLoginAccount();
            userLoginHash = mUserSwitchPo.getUserLoginHash();

            userCookie = mUserSwitchPo.getUserCookie();
            userCookieSessionId = mUserSwitchPo.getUserCookieSessionId();
            userWebToken = mUserSwitchPo.getUserWebToken();
            userAccessToken = mUserSwitchPo.getUserAccessToken();
            userRefreshToken = mUserSwitchPo.getUserRefreshToken();
            userExpires_in = mUserSwitchPo.getUserExpires_in();
        }
    }
}
