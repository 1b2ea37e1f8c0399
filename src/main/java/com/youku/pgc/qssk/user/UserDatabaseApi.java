package com.youku.pgc.qssk.user;

import java.util.ArrayList;

/**
 * 用户信息相关操作调用数据库，整个模块的访问器
 */
class UserDatabaseApi {

    /**
     * 删除一个用户的所有信息
     * 
     * @param userId
     */
    protected static void clearUserData(String userId) {
        // This method and getUserInfo are the only ones that take a user id. Every other accessor
        // in this class takes none, so the record they read or write is chosen inside
        // UserDatabaseHelper, not by the caller. The userId is passed through without any null or
        // empty check.
        UserDatabaseHelper.deleteUserInfo(userId);
    }

    /**
     * set user mobile
     * 
     * @param userMobile
     */
    protected static void setUserMobile(String userMobile) {
        // Each column key appears twice, once in the setter and once in the getter, and the two
        // literals must stay identical. A key must also always go through the same typed helper
        // (String, int, boolean or long) it is written with. Changing only one side leaves stored
        // values unreachable.
        UserDatabaseHelper.updataUserInfoString("user_mobile", userMobile);
    }

    /**
     * get user mobile
     * 
     * @return userMobile
     */
    protected static String getUserMobile() {
        return UserDatabaseHelper.getUserInfoString("user_mobile");
    }

    /**
     * set user id
     * 
     * @param userId
     */
    protected static void setUserId(String userId) {
        // Unlike the other setters, this one does not update a named column. It hands the id to
        // UserDatabaseHelper.addUser, so it adds a user record. The field setters below take no id
        // and cannot say which user they target.
        UserDatabaseHelper.addUser(userId);
    }

    /**
     * get user name
     * 
     * @return userName
     */
    protected static String getUserName() {
        return UserDatabaseHelper.getUserInfoString("user_name");
    }

    /**
     * set user name
     * 
     * @param userName
     */
    protected static void setUserName(String userName) {
        UserDatabaseHelper.updataUserInfoString("user_name", userName);
    }

    /**
     * get userLoginAccount
     * 
     * @return userLoginAccount
     */
    protected static String getUserLoginAccount() {
        return UserDatabaseHelper.getUserInfoString("login_account");
    }

    /**
     * set userLoginAccount
     * 
     * @param userLoginAccount
     */
    protected static void setUserLoginAccount(String userLoginAccount) {
        UserDatabaseHelper.updataUserInfoString("login_account", userLoginAccount);
    }

    /**
     * get userLoginHash
     * 
     * @return userLoginHash
     */
    protected static String getUserLoginHash() {
        return UserDatabaseHelper.getUserInfoString("login_hash");
    }

    /**
     * set userLoginHash
     * 
     * @param userLoginHash
     */
    protected static void setUserLoginHash(String userLoginHash) {
        UserDatabaseHelper.updataUserInfoString("login_hash", userLoginHash);
    }

    /**
     * get user cookie
     * 
     * @return cookie
     */
    protected static String getUserCookie() {
        // cookie and cookie_session_id are two separate String columns. Setting one does not touch
        // the other, so callers that change the session must update both themselves.
        return UserDatabaseHelper.getUserInfoString("cookie");
    }

    /**
     * set user cookie
     * 
     * @param userCookie
     */
    protected static void setUserCookie(String userCookie) {
        UserDatabaseHelper.updataUserInfoString("cookie", userCookie);
    }

    /**
     * get user accesstoken
     * 
     * @return accesstoken
     */
    protected static String getUserAccessToken() {
        return UserDatabaseHelper.getUserInfoString("user_access_token");
    }

    /**
     * set user accessToken
     * 
     * @param userAccessToken
     */
    protected static void setUserAccessToken(String userAccessToken) {
        // The access token, expires_in and refresh token here are individual user-info columns.
        // setUserTokenInfo, at the end of this class, writes through a different helper method.
        // Nothing in this class copies values between the two, so updating one leaves the other as
        // it was.
        UserDatabaseHelper.updataUserInfoString("user_access_token", userAccessToken);
    }

    /**
     * get user expires_in
     * 
     * @return expires_in
     */
    protected static String getUserExpires_in() {
        // expires_in is stored as a String column, while the per-platform *_expired values are int
        // columns. Keep this key on the String getter and setter.
        return UserDatabaseHelper.getUserInfoString("user_expires_in");
    }

    /**
     * set user expires_in
     * 
     * @param userExpires_in
     */
    protected static void setUserExpires_in(String userExpires_in) {
        UserDatabaseHelper.updataUserInfoString("user_expires_in", userExpires_in);
    }

    /**
     * get user refreshToken
     * 
     * @return refreshToken
     */
    protected static String getUserRefreshToken() {
        return UserDatabaseHelper.getUserInfoString("user_refresh_token");
    }

    /**
     * set user refreshToken
     * 
     * @param userRefreshToken
     */
    protected static void setUserRefreshToken(String userRefreshToken) {
        UserDatabaseHelper.updataUserInfoString("user_refresh_token", userRefreshToken);
    }

    /**
     * get user cookie Session ID
     * 
     * @return cookieSessionId
     */
    protected static String getUserCookieSessionId() {
        return UserDatabaseHelper.getUserInfoString("cookie_session_id");
    }

    /**
     * set user cookie Session ID
     * 
     * @param userCookieSessionId
     */
    protected static void setUserCookieSessionId(String userCookieSessionId) {
        UserDatabaseHelper.updataUserInfoString("cookie_session_id", userCookieSessionId);
    }
    
    /**
     * get user Web Token
     * 
     * @return webToken
     */
    protected static String getUserWebToken() {
        // web_token is a separate String column from user_access_token. The two are independent,
        // and nothing here keeps them in step.
        return UserDatabaseHelper.getUserInfoString("web_token");
    }

    /**
     * set user Web Token
     * 
     * @param webToken
     */
    protected static void setUserWebToken(String webToken) {
        UserDatabaseHelper.updataUserInfoString("web_token",
                webToken);
    }

    /**
     * get user signature
     * 
     * @return signature
     */
    protected static String getUserSignature() {
        return UserDatabaseHelper.getUserInfoString("signature");
    }

    /**
     * set user signature
     * 
     * @param userSignature
     */
    protected static void setUserSignature(String userSignature) {
        UserDatabaseHelper.updataUserInfoString("signature", userSignature);
    }

    /**
     * get userAvatarUrl
     * 
     * @return userAvatarUrl
     */
    protected static String getUserAvatarUrl() {
        // The avatar and background URLs (avatar_url, bg_url) are stored as plain Strings, with no
        // format check in this class.
        return UserDatabaseHelper.getUserInfoString("avatar_url");
    }

    /**
     * set userAvatarUrl
     * 
     * @param userAvatarUrl
     */
    protected static void setUserAvatarUrl(String userAvatarUrl) {
        UserDatabaseHelper.updataUserInfoString("avatar_url", userAvatarUrl);
    }

    /**
     * get user videoCount
     * 
     * @return videoCount
     */
    protected static int getUserVideoCount() {
        // The count columns (video, dynamic, likes, fans, attention) are int and pass straight
        // through with no range check. Negative values are stored as given.
        return UserDatabaseHelper.getUserInfoInt("video_count");
    }

    /**
     * set user videoCount
     * 
     * @param userVideoCount
     */
    protected static void setUserVideoCount(int userVideoCount) {
        UserDatabaseHelper.updataUserInfoInt("video_count", userVideoCount);
    }

    /**
     * get user dynamicCount
     * 
     * @return dynamicCount
     */
    protected static int getUserDynamicCount() {
        return UserDatabaseHelper.getUserInfoInt("dynamic_count");
    }

    /**
     * set user dynamicCount
     * 
     * @param userDynamicCount
     */
    protected static void setUserDynamicCount(int userDynamicCount) {
        UserDatabaseHelper.updataUserInfoInt("dynamic_count", userDynamicCount);
    }

    /**
     * get user likesCount
     * 
     * @return likesCount
     */
    protected static int getUserLikesCount() {
        return UserDatabaseHelper.getUserInfoInt("likes_count");
    }

    /**
     * set user likesCount
     * 
     * @param userLikesCount
     */
    protected static void setUserLikesCount(int userLikesCount) {
        UserDatabaseHelper.updataUserInfoInt("likes_count", userLikesCount);
    }

    /**
     * get user fansCount
     * 
     * @return fansCount
     */
    protected static int getUserFansCount() {
        return UserDatabaseHelper.getUserInfoInt("fans_count");
    }

    /**
     * set user fansCount
     * 
     * @param userFansCount
     */
    protected static void setUserFansCount(int userFansCount) {
        UserDatabaseHelper.updataUserInfoInt("fans_count", userFansCount);
    }

    /**
     * get user attentionCount
     * 
     * @return attentionCount
     */
    protected static int getUserAttentionCount() {
        return UserDatabaseHelper.getUserInfoInt("attention_count");
    }

    /**
     * set user attentionCount
     * 
     * @param userAttentionCount
     */
    protected static void setUserAttentionCount(int userAttentionCount) {
        UserDatabaseHelper.updataUserInfoInt("attention_count", userAttentionCount);
    }

    /**
     * get user gender
     * 
     * @return user gender
     */
    protected static int getUserGender() {
        // Gender and area are stored as int codes, while city is a String column. This class does
        // not define which codes are valid and stores whatever it is given.
        return UserDatabaseHelper.getUserInfoInt("gender");
    }

    /**
     * set user gender
     * 
     * @param userGender
     */
    protected static void setUserGender(int userGender) {
        UserDatabaseHelper.updataUserInfoInt("gender", userGender);
    }

    /**
     * get user area
     * 
     * @return user area
     */
    protected static int getUserArea() {
        return UserDatabaseHelper.getUserInfoInt("area");
    }

    /**
     * set USER AREA
     * 
     * @param userArea
     */
    protected static void setUserArea(int userArea) {
        UserDatabaseHelper.updataUserInfoInt("area", userArea);
    }

    /**
     * get user city
     * 
     * @return user city
     */
    protected static String getUserCity() {
        return UserDatabaseHelper.getUserInfoString("city");
    }

    /**
     * set USER city
     * 
     * @param userCity
     */
    protected static void setUserCity(String userCity) {
        UserDatabaseHelper.updataUserInfoString("city", userCity);
    }

    /**
     * get user BgUrl
     * 
     * @return user BgUrl
     */
    protected static String getUserBgUrl() {
        return UserDatabaseHelper.getUserInfoString("bg_url");
    }

    /**
     * set user BgUrl
     * 
     * @param userBgUrl
     */
    protected static void setUserBgUrl(String userBgUrl) {
        UserDatabaseHelper.updataUserInfoString("bg_url", userBgUrl);
    }

    /**
     * getCacheUsersList
     * 
     * @return usersList
     */
    protected static ArrayList<AccountPo> getCacheUsersList() {
        // Returns AccountPo entries, the same element type setUsersInfo accepts. A list read here
        // can therefore be passed back to setUsersInfo without conversion.
        return UserDatabaseHelper.getAllUserInfo();
    }

    /**
     * return if the user bound sina
     * 
     * @return boolean is_sina_bind
     */
    protected static boolean getUserIsSinaBind() {
        // Each platform (sina, qq, tencentweibo, renren, kaixin, tudou) has the same set of
        // columns: a bind flag, three share flags (upload, comment, retweet) and an int expiry.
        // Sina alone also has a String sina_id column. When adding a platform, both the getter and
        // setter keys must follow this naming so they pair up.
        return UserDatabaseHelper.getUserInfoBoolean("is_sina_bind");
    }

    /**
     * set if the user bound sina
     * 
     * @param userIsSinaBind
     */
    protected static void setUserIsSinaBind(boolean userIsSinaBind) {
        // The bind flag and the three share flags are stored independently. Clearing is_sina_bind
        // does not reset the share flags or sina_expired, so a caller that unbinds must clear
        // those itself. The same applies to every platform below.
        UserDatabaseHelper.updataUserInfoBoolean("is_sina_bind", userIsSinaBind);
    }

    /**
     * get if the user's sina upload share is open
     * 
     * @return boolean is_sina_upload_share_open
     */
    protected static boolean getUserIsSinaUploadShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_sina_upload_share_open");
    }

    /**
     * set if the user's sina upload share is open
     * 
     * @param userIsSinaUploadShareOpen
     */
    protected static void setUserIsSinaUploadShareOpen(boolean userIsSinaUploadShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_sina_upload_share_open",
                userIsSinaUploadShareOpen);
    }

    /**
     * get if the user's sina comment share is open
     * 
     * @return boolean is_sina_comment_share_open
     */
    protected static boolean getUserIsSinaCommentShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_sina_comment_share_open");
    }

    /**
     * set if the user's sina comment share is open
     * 
     * @param userIsSinaCommentShareOpen
     */
    protected static void setUserIsSinaCommentShareOpen(boolean userIsSinaCommentShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_sina_comment_share_open",
                userIsSinaCommentShareOpen);
    }

    /**
     * get if the user's sina rerweet share is open
     * 
     * @return is_sina_retweet_share_open
     */
    protected static boolean getUserIsSinaRerweetShareOpen() {
        // The method name says "Rerweet", but the stored key is spelled "retweet". Only the key
        // literal decides where the data lives. Renaming the method changes nothing stored, while
        // editing the literal would orphan values already written under the old key. The same
        // holds for every platform's retweet pair below.
        return UserDatabaseHelper.getUserInfoBoolean("is_sina_retweet_share_open");
    }

    /**
     * set if the user's sina rerweet share is open
     * 
     * @param userIsSinaRerweetShareOpen
     */
    protected static void setUserIsSinaRerweetShareOpen(boolean userIsSinaRerweetShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_sina_retweet_share_open",
                userIsSinaRerweetShareOpen);
    }

    /**
     * get user sina_id
     * 
     * @return sina_id
     */
    protected static String getUserSinaId() {
        return UserDatabaseHelper.getUserInfoString("sina_id");
    }

    /**
     * set user sina_id
     * 
     * @param userSinaId
     */
    protected static void setUserSinaId(String userSinaId) {
        UserDatabaseHelper.updataUserInfoString("sina_id", userSinaId);
    }

    /**
     * get user sina_expired
     * 
     * @return user sina_expired
     */
    protected static int getUserSinaExpired() {
        // The *_expired values are stored and read as int with no conversion here. Any value wider
        // than 32 bits has to be reduced by the caller before it is passed in.
        return UserDatabaseHelper.getUserInfoInt("sina_expired");
    }

    /**
     * set user sina_expired
     * 
     * @param userSinaExpired
     */
    protected static void setUserSinaExpired(int userSinaExpired) {
        UserDatabaseHelper.updataUserInfoInt("sina_expired", userSinaExpired);
    }

    /**
     * return if the user bound qq
     * 
     * @return boolean is_qq_bind
     */
    protected static boolean getUserIsQQBind() {
        return UserDatabaseHelper.getUserInfoBoolean("is_qq_bind");
    }

    /**
     * set if the user bound qq
     * 
     * @param userIsQQBind
     */
    protected static void setUserIsQQBind(boolean userIsQQBind) {
        UserDatabaseHelper.updataUserInfoBoolean("is_qq_bind", userIsQQBind);
    }

    /**
     * get if the user's qq upload share is open
     * 
     * @return boolean is_qq_upload_share_open
     */
    protected static boolean getUserIsQQUploadShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_qq_upload_share_open");
    }

    /**
     * set if the user's qq upload share is open
     * 
     * @param userIsQQUploadShareOpen
     */
    protected static void setUserIsQQUploadShareOpen(boolean userIsQQUploadShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_qq_upload_share_open",
                userIsQQUploadShareOpen);
    }

    /**
     * get if the user's qq comment share is open
     * 
     * @return boolean is_qq_comment_share_open
     */
    protected static boolean getUserIsQQCommentShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_qq_comment_share_open");
    }

    /**
     * set if the user's qq comment share is open
     * 
     * @param userIsQQCommentShareOpen
     */
    protected static void setUserIsQQCommentShareOpen(boolean userIsQQCommentShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_qq_comment_share_open",
                userIsQQCommentShareOpen);
    }

    /**
     * get if the user's qq rerweet share is open
     * 
     * @return is_qq_retweet_share_open
     */
    protected static boolean getUserIsQQRerweetShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_qq_retweet_share_open");
    }

    /**
     * set if the user's qq rerweet share is open
     * 
     * @param userIsQQRerweetShareOpen
     */
    protected static void setUserIsQQRerweetShareOpen(boolean userIsQQRerweetShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_qq_retweet_share_open",
                userIsQQRerweetShareOpen);
    }

    /**
     * get user qq_expired
     * 
     * @return user qq_expired
     */
    protected static int getUserQQExpired() {
        return UserDatabaseHelper.getUserInfoInt("qq_expired");
    }

    /**
     * set user qq_expired
     * 
     * @param userQQExpired
     */
    protected static void setUserQQExpired(int userQQExpired) {
        UserDatabaseHelper.updataUserInfoInt("qq_expired", userQQExpired);
    }

    /**
     * return if the user bound tencentweibo
     * 
     * @return boolean is_tencentweibo_bind
     */
    protected static boolean getUserIsTencentWeiboBind() {
        return UserDatabaseHelper.getUserInfoBoolean("is_tencentweibo_bind");
    }

    /**
     * set if the user bound tencentweibo
     * 
     * @param userIsTencentWeiboBind
     */
    protected static void setUserIsTencentWeiboBind(boolean userIsTencentWeiboBind) {
        UserDatabaseHelper.updataUserInfoBoolean("is_tencentweibo_bind",
                userIsTencentWeiboBind);
    }

    /**
     * get if the user's tencentweibo upload share is open
     * 
     * @return boolean is_tencentweibo_upload_share_open
     */
    protected static boolean getUserIsTencentWeiboUploadShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_tencentweibo_upload_share_open");
    }

    /**
     * set if the user's tencentweibo upload share is open
     * 
     * @param userIsTencentWeiboUploadShareOpen
     */
    protected static void setUserIsTencentWeiboUploadShareOpen(
            boolean userIsTencentWeiboUploadShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean(
                "is_tencentweibo_upload_share_open",
                userIsTencentWeiboUploadShareOpen);
    }

    /**
     * get if the user's tencentweibo comment share is open
     * 
     * @return boolean is_tencentweibo_comment_share_open
     */
    protected static boolean getUserIsTencentWeiboCommentShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_tencentweibo_comment_share_open");
    }

    /**
     * set if the user's tencentweibo comment share is open
     * 
     * @param userIsTencentWeiboCommentShareOpen
     */
    protected static void setUserIsTencentWeiboCommentShareOpen(
            boolean userIsTencentWeiboCommentShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean(
                "is_tencentweibo_comment_share_open",
                userIsTencentWeiboCommentShareOpen);
    }

    /**
     * get if the user's tencentweibo rerweet share is open
     * 
     * @return is_tencentweibo_retweet_share_open
     */
    protected static boolean getUserIsTencentWeiboRerweetShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_tencentweibo_retweet_share_open");
    }

    /**
     * set if the user's tencentweibo rerweet share is open
     * 
     * @param userIsTencentWeiboRerweetShareOpen
     */
    protected static void setUserIsTencentWeiboRerweetShareOpen(
            boolean userIsTencentWeiboRerweetShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean(
                "is_tencentweibo_retweet_share_open",
                userIsTencentWeiboRerweetShareOpen);
    }

    /**
     * get user tencentweibo_expired
     * 
     * @return user tencentweibo_expired
     */
    protected static int getUserTencentWeiboExpired() {
        return UserDatabaseHelper.getUserInfoInt("tencentweibo_expired");
    }

    /**
     * set user tencentweibo_expired
     * 
     * @param userTencentWeiboExpired
     */
    protected static void setUserTencentWeiboExpired(int userTencentWeiboExpired) {
        UserDatabaseHelper.updataUserInfoInt("tencentweibo_expired",
                userTencentWeiboExpired);
    }

    /**
     * return if the user bound renren
     * 
     * @return boolean is_renren_bind
     */
    protected static boolean getUserIsRenrenBind() {
        return UserDatabaseHelper.getUserInfoBoolean("is_renren_bind");
    }

    /**
     * set if the user bound renren
     * 
     * @param userIsRenrenBind
     */
    protected static void setUserIsRenrenBind(boolean userIsRenrenBind) {
        UserDatabaseHelper.updataUserInfoBoolean("is_renren_bind", userIsRenrenBind);
    }

    /**
     * get if the user's renren upload share is open
     * 
     * @return boolean is_renren_upload_share_open
     */
    protected static boolean getUserIsRenrenUploadShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_renren_upload_share_open");
    }

    /**
     * set if the user's renren upload share is open
     * 
     * @param userIsRenrenUploadShareOpen
     */
    protected static void setUserIsRenrenUploadShareOpen(boolean userIsRenrenUploadShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_renren_upload_share_open",
                userIsRenrenUploadShareOpen);
    }

    /**
     * get if the user's renren comment share is open
     * 
     * @return boolean is_renren_comment_share_open
     */
    protected static boolean getUserIsRenrenCommentShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_renren_comment_share_open");
    }

    /**
     * set if the user's renren comment share is open
     * 
     * @param userIsRenrenCommentShareOpen
     */
    protected static void setUserIsRenrenCommentShareOpen(boolean userIsRenrenCommentShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_renren_comment_share_open",
                userIsRenrenCommentShareOpen);
    }

    /**
     * get if the user's renren rerweet share is open
     * 
     * @return is_renren_retweet_share_open
     */
    protected static boolean getUserIsRenrenRerweetShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_renren_retweet_share_open");
    }

    /**
     * set if the user's renren rerweet share is open
     * 
     * @param userIsRenrenRerweetShareOpen
     */
    protected static void setUserIsRenrenRerweetShareOpen(boolean userIsRenrenRerweetShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_renren_retweet_share_open",
                userIsRenrenRerweetShareOpen);
    }

    /**
     * get user renren_expired
     * 
     * @return user renren_expired
     */
    protected static int getUserRenrenExpired() {
        return UserDatabaseHelper.getUserInfoInt("renren_expired");
    }

    /**
     * set user renren_expired
     * 
     * @param userRenrenExpired
     */
    protected static void setUserRenrenExpired(int userRenrenExpired) {
        UserDatabaseHelper.updataUserInfoInt("renren_expired", userRenrenExpired);
    }

    /**
     * return if the user bound kaixin
     * 
     * @return boolean is_kaixin_bind
     */
    protected static boolean getUserIsKaixinBind() {
        return UserDatabaseHelper.getUserInfoBoolean("is_kaixin_bind");
    }

    /**
     * set if the user bound kaixin
     * 
     * @param userIsKaixinBind
     */
    protected static void setUserIsKaixinBind(boolean userIsKaixinBind) {
        UserDatabaseHelper.updataUserInfoBoolean("is_kaixin_bind", userIsKaixinBind);
    }

    /**
     * get if the user's kaixin upload share is open
     * 
     * @return boolean is_kaixin_upload_share_open
     */
    protected static boolean getUserIsKaixinUploadShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_kaixin_upload_share_open");
    }

    /**
     * set if the user's kaixin upload share is open
     * 
     * @param userIsKaixinUploadShareOpen
     */
    protected static void setUserIsKaixinUploadShareOpen(boolean userIsKaixinUploadShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_kaixin_upload_share_open",
                userIsKaixinUploadShareOpen);
    }

    /**
     * get if the user's kaixin comment share is open
     * 
     * @return boolean is_kaixin_comment_share_open
     */
    protected static boolean getUserIsKaixinCommentShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_kaixin_comment_share_open");
    }

    /**
     * set if the user's kaixin comment share is open
     * 
     * @param userIsKaixinCommentShareOpen
     */
    protected static void setUserIsKaixinCommentShareOpen(boolean userIsKaixinCommentShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_kaixin_comment_share_open",
                userIsKaixinCommentShareOpen);
    }

    /**
     * get if the user's kaixin rerweet share is open
     * 
     * @return is_kaixin_retweet_share_open
     */
    protected static boolean getUserIsKaixinRerweetShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_kaixin_retweet_share_open");
    }

    /**
     * set if the user's kaixin rerweet share is open
     * 
     * @param userIsKaixinRerweetShareOpen
     */
    protected static void setUserIsKaixinRerweetShareOpen(boolean userIsKaixinRerweetShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_kaixin_retweet_share_open",
                userIsKaixinRerweetShareOpen);
    }

    /**
     * get user kaixin_expired
     * 
     * @return user kaixin_expired
     */
    protected static int getUserKaixinExpired() {
        return UserDatabaseHelper.getUserInfoInt("kaixin_expired");
    }

    /**
     * set user kaixin_expired
     * 
     * @param userKaixinExpired
     */
    protected static void setUserKaixinExpired(int userKaixinExpired) {
        UserDatabaseHelper.updataUserInfoInt("kaixin_expired", userKaixinExpired);
    }

    /**
     * return if the user bound tudou
     * 
     * @return boolean is_tudou_bind
     */
    protected static boolean getUserIsTudouBind() {
        return UserDatabaseHelper.getUserInfoBoolean("is_tudou_bind");
    }

    /**
     * set if the user bound tudou
     * 
     * @param userIsTudouBind
     */
    protected static void setUserIsTudouBind(boolean userIsTudouBind) {
        UserDatabaseHelper.updataUserInfoBoolean("is_tudou_bind", userIsTudouBind);
    }

    /**
     * get if the user's tudou upload share is open
     * 
     * @return boolean is_tudou_upload_share_open
     */
    protected static boolean getUserIsTudouUploadShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_tudou_upload_share_open");
    }

    /**
     * set if the user's tudou upload share is open
     * 
     * @param userIsTudouUploadShareOpen
     */
    protected static void setUserIsTudouUploadShareOpen(boolean userIsTudouUploadShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_tudou_upload_share_open",
                userIsTudouUploadShareOpen);
    }

    /**
     * get if the user's tudou comment share is open
     * 
     * @return boolean is_tudou_comment_share_open
     */
    protected static boolean getUserIsTudouCommentShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_tudou_comment_share_open");
    }

    /**
     * set if the user's tudou comment share is open
     * 
     * @param userIsTudouCommentShareOpen
     */
    protected static void setUserIsTudouCommentShareOpen(boolean userIsTudouCommentShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_tudou_comment_share_open",
                userIsTudouCommentShareOpen);
    }

    /**
     * get if the user's tudou rerweet share is open
     * 
     * @return is_tudou_retweet_share_open
     */
    protected static boolean getUserIsTudouRerweetShareOpen() {
        return UserDatabaseHelper.getUserInfoBoolean("is_tudou_retweet_share_open");
    }

    /**
     * set if the user's tudou rerweet share is open
     * 
     * @param userIsTudouRerweetShareOpen
     */
    protected static void setUserIsTudouRerweetShareOpen(boolean userIsTudouRerweetShareOpen) {
        UserDatabaseHelper.updataUserInfoBoolean("is_tudou_retweet_share_open",
                userIsTudouRerweetShareOpen);
    }

    /**
     * get user tudou_expired
     * 
     * @return user tudou_expired
     */
    protected static int getUserTudouExpired() {
        return UserDatabaseHelper.getUserInfoInt("tudou_expired");
    }

    /**
     * set user tudou_expired
     * 
     * @param userTudouExpired
     */
    protected static void setUserTudouExpired(int userTudouExpired) {
        UserDatabaseHelper.updataUserInfoInt("tudou_expired", userTudouExpired);
    }

    /**
     * get user Create time
     * 
     * @return userCreateTime
     */
    protected static long getUserCreateTime() {
        // This class has no setter for user_create_time; the value is only read here. It is also
        // the only column read as a long; every other numeric column goes through the int helpers.
        return UserDatabaseHelper.getUserInfoLong("user_create_time");
    }

    /**
     * get the stored info of one user
     * 
     * @param userId
     * @return UserSwitchPo
     */
    protected static UserSwitchPo getUserInfo(String userId) {
        // Unlike the column getters, this one selects a user by the given id. It returns a
        // UserSwitchPo rather than a single field value.
        return UserDatabaseHelper.getUserInfo(userId);
    }

    /**
     * store the info of the given users
     * 
     * @param mUsersList
     */
    protected static void setUsersInfo(ArrayList<AccountPo> mUsersList) {
        // The list is forwarded unchanged in one call. This class does no null, empty or duplicate
        // check on it; any such handling is up to UserDatabaseHelper.
        UserDatabaseHelper.setUsersInfo(mUsersList);
    }
    
    /**
     * 设置用户所处的应用组
     * @param group
     */
    protected static void setUserGroupString(String group) {
    	// user_group is a plain String column. The group value is stored as given, with no check
    	// against a known set of groups.
    	UserDatabaseHelper.updataUserInfoString("user_group", group);
    }
	  
	/**
	 * 获取用户所处的应用组
	 * @return
	 */
	protected static String getUserGroupString() {
	    return UserDatabaseHelper.getUserInfoString("user_group");
	}

    
    /***
     * 設定是否使用過快捷登錄
     * @param isFastLogin
     */
    protected static void setUserIsFastLogin(boolean isFastLogin) {
      // is_fast_login is a boolean column. Setting it only records the flag; nothing else in this
      // class reads it or changes any other column as a result.
      UserDatabaseHelper.updataUserInfoBoolean("is_fast_login", isFastLogin);
    }
    
    /***
     * 是否使用過快捷登錄
     * @return 
     */
    protected static boolean getUserIsFastLogin() {
      return UserDatabaseHelper.getUserInfoBoolean("is_fast_login");
    }
    
    /**
     * 刷新token值
     * @param userTokenModel 當前用戶token
     */
    protected static void setUserTokenInfo(UserTokenPo userTokenModel) {
      // The whole UserTokenPo is handed to the helper in one call, unlike the field-by-field
      // setters above. No null check is made here.
      UserDatabaseHelper.setUserTokenInfo(userTokenModel);
    }
    
    /**
     * 刷新token狀態值
     * @param status 當前用戶token狀態
     */
    protected static void setUserTokenStatus(int status) {
      // Token status goes through updataUserTokenInfoInt, not updataUserInfoInt. It belongs with
      // setUserTokenInfo and getUserTokenInfo, not with the user-info columns used by the other
      // setters.
      UserDatabaseHelper.updataUserTokenInfoInt("status", status);
    }
    
    /**
     * 獲取當前用戶Token
     */
    protected static UserTokenPo getUserTokenInfo() {
      // Reads from the same token store that setUserTokenInfo and setUserTokenStatus write, not
      // from the user_access_token or user_refresh_token columns above.
      return UserDatabaseHelper.getUserTokenInfo();
    }
}
