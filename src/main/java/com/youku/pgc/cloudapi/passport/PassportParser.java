/*
 * Turns passport API responses into the session state held in the static User store. Each handler
 * logs the response JSON and pulls uid and token from a cookie object, either "cookie" or the
 * "cookie_device"/"cookie_user" pair. It wraps them in a UserTokenPo with a type and status and
 * passes that to User.setUserTokenInfo. Login-style handlers also write the user id and profile
 * fields, and parseUserInfo announces profile changes on EventBus. The headers map is not read by
 * any handler, and only a missing cookie in the register-device and keep-alive handlers yields
 * ErrorCode(-1, "cookie miss").
 */
package com.youku.pgc.cloudapi.passport;

import static com.youku.pgc.cloudapi.passport.PassportDefine.TOKEN_STATUS_NORMAL;
import static com.youku.pgc.cloudapi.passport.PassportDefine.USER_TYPE_DEVICE;
import static com.youku.pgc.cloudapi.passport.PassportDefine.USER_TYPE_THIRD;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.passport.PassportDefine.PassportCookie;
import com.youku.pgc.events.UserInfoChangeEvent;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserTokenPo;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONObject;

public class PassportParser {
    
    private final static String TAG = "PassportParser";
    /**
     * Casts resObj straight to JSONObject and logs it before any check. A missing uid or token is
     * stored as "" rather than rejected.
     */
    public static ErrorCode parseRegisterDevice(Object resObj, Map<String, Object> headers) { 
	    	JSONObject data = (JSONObject)resObj;
	    	Log.i(TAG, data.toString());
	    		
			JSONObject mCookie = JSONUtils.getJSONObject(data, "cookie", null);
			if (mCookie == null) {
				return new ErrorCode(-1,"cookie miss");
			}
			UserTokenPo uToken = new UserTokenPo();
			uToken.setUserTokenType(USER_TYPE_DEVICE);
			uToken.setUserTokenStatus(TOKEN_STATUS_NORMAL);
			uToken.setUserId(JSONUtils.getString(mCookie, "uid", ""));
			uToken.setUserToken(JSONUtils.getString(mCookie, "token", ""));

			User.setUserTokenInfo(uToken);
			Log.i(TAG, "Device Token=" + uToken.toString());
	    	return ErrorCode.DEFAULT_OK;
	}
	
    /**
     * Reconciles the server's cookie with the local login flag. Logged in with {type:2,
     * token_status:1}: the cookie becomes the user token. Logged out with type 1: nothing is
     * stored. Logged in with token_status 2: User falls back through setUserTokenStatus(0) and
     * loadUserTokenInfo. Logged in with {type:1, token_status:1}: no branch changes anything.
     */
    public static ErrorCode parseKeepAlive(JSONObject data, Map<String, Object> headers) { 
    	Log.i(TAG, data.toString());
		JSONObject mCookie = JSONUtils.getJSONObject(data, "cookie", null);
		if (mCookie == null) {
			return new ErrorCode(-1,"cookie miss");
		}
		PassportCookie obj = new PassportCookie().parseJSON(mCookie);
		// A device cookie (a keep-alive sent before the login answered) is not the user's session.
		if ( User.isUserLogin()==true && obj.token_status == 1 && obj.type != USER_TYPE_DEVICE ) {
			obj.refreshUserToken();
			return ErrorCode.DEFAULT_OK;
		} 
		// Logged out with a device cookie: the local device token stays as it is, and the cookie's
		// token is not stored.
		if (User.isUserLogin()==false && obj.type==USER_TYPE_DEVICE ) {
			Log.i(TAG, "use device Token 1=" + User.getUserToken().toString());
			return ErrorCode.DEFAULT_OK;
		}
		
		// Reached, for example, when the user is logged in but the token is expired (2) or has no
		// status (0). It is also reached when the user is logged out and the cookie is not a
		// device cookie, in which case only a non-normal status changes anything.
		if (obj.token_status != TOKEN_STATUS_NORMAL) {
			//非正常状态需要更新用户缓存为device 
			User.setUserTokenStatus(0);
			User.loadUserTokenInfo();
			Log.i(TAG, "use device Token 2=" + User.getUserToken().toString());
		}
    	return ErrorCode.DEFAULT_OK;
	}
    
	/**
	 * Only logs; no User state changes.
	 */
	public static ErrorCode parseCheckPassport(JSONObject data, Map<String, Object> headers) { 
    	Log.i(TAG, data.toString());
    	return ErrorCode.DEFAULT_OK;
	}
    
	/**
	 * Stores the login token with the third-party type and sets the login flag. It then queries
	 * the full profile through User.queryUserInfo.
	 */
	public static ErrorCode parseLogin(Object resObj, Map<String, Object> headers) { 
			JSONObject data = (JSONObject)resObj;
			Log.i(TAG, data.toString());
			JSONObject mCookie = JSONUtils.getJSONObject(data, "cookie", null);
			UserTokenPo uToken = new UserTokenPo();
			uToken.setUserTokenType(USER_TYPE_THIRD);
			uToken.setUserTokenStatus(TOKEN_STATUS_NORMAL);
			uToken.setUserId(JSONUtils.getString(mCookie, "uid", ""));
			uToken.setUserToken(JSONUtils.getString(mCookie, "token", ""));
			User.setUserId(uToken.getUserId());
			User.setUserTokenInfo(uToken);
			
			User.setUserLogin(true);
			
			// Mobile is replaced only when present, so an earlier number survives. Avatar, nick
			// and gender below are reset to "" or 0 when missing.
			if (data != null && data.has("mobile")) {
				User.setUserMobile(JSONUtils.getString(data, "mobile", ""));
			}
			User.setUserAvatarUrl(JSONUtils.getString(data, "avatar", ""));
			User.setUserName(JSONUtils.getString(data, "nick", ""));		
			User.setUserGender(JSONUtils.getInt(data,"gender",0));
			User.queryUserInfo();
			
			Log.i(TAG, "user Token=" + uToken.toString());
	    	return ErrorCode.DEFAULT_OK;
	}
	/**
	 * Updates only the fields the response contains and leaves the rest untouched. The event is
	 * posted even when no field matched.
	 */
	public static ErrorCode parseUserInfo(Object resObj, Map<String, Object> headers) { 
		JSONObject data = (JSONObject)resObj;
		Log.i(TAG, data.toString());
		if (data.has("avatar")) {
			// Stores both avatar sizes as one "small,big" string. For example, avatar "a.jpg" with
			// no avatar_big gives "a.jpg,".
			User.setUserAvatarUrl(JSONUtils.getString(data, "avatar", "")+","+JSONUtils.getString(data, "avatar_big", ""));
		}
		if (data.has("nick")) {
			User.setUserName(JSONUtils.getString(data, "nick", ""));
		}
		if (data.has("area")) {
			User.setUserArea(JSONUtils.getInt(data, "area", 0));
		}
		if (data.has("nick")) {
			User.setUserName(JSONUtils.getString(data, "nick", ""));
		}
		if (data.has("signature")) {
			User.setUserSignature(JSONUtils.getString(data, "signature", ""));
		}
		if (data.has("gender")) {
			User.setUserGender(JSONUtils.getInt(data, "gender", 0));
		}
		if (data.has("mobile")) {
			User.setUserMobile(JSONUtils.getString(data, "mobile", ""));
		}
		if (data.has("role_certification")) {
			User.setUserCertification(JSONUtils.getInt(data, "role_certification", 0));
		}
		if (data.has("background")) {
			User.setUserHomeBackgroundUrl(JSONUtils.getString(data, "background", ""));
		}
		EventBus.getDefault().post(new UserInfoChangeEvent());
		return ErrorCode.DEFAULT_OK;
	}
	
	/**
	 * Accepts two shapes. In the first, "cookie" is the user token. In the second, "cookie" is
	 * absent, so "cookie_device" is stored first as the device token and "cookie_user" then
	 * supplies the user token. The same UserTokenPo instance is refilled between the two
	 * setUserTokenInfo calls. Unlike parseLogin, this does not set the login flag.
	 */
	public static ErrorCode parseLoginByThird(Object resObj, Map<String, Object> headers) { 
			JSONObject data = (JSONObject)resObj;
			Log.i(TAG, data.toString());
			JSONObject mCookie = JSONUtils.getJSONObject(data, "cookie", null);
			UserTokenPo uToken = new UserTokenPo();
			
			if (mCookie == null) {
				mCookie = JSONUtils.getJSONObject(data, "cookie_device", null);
				uToken.setUserTokenType(USER_TYPE_DEVICE);
				uToken.setUserTokenStatus(TOKEN_STATUS_NORMAL);
				uToken.setUserId(JSONUtils.getString(mCookie, "uid", ""));
				uToken.setUserToken(JSONUtils.getString(mCookie, "token", ""));
				User.setUserTokenInfo(uToken);
				
				mCookie = JSONUtils.getJSONObject(data, "cookie_user", null);
			}
			
			uToken.setUserTokenType(USER_TYPE_THIRD);
			uToken.setUserTokenStatus(TOKEN_STATUS_NORMAL);
			uToken.setUserId(JSONUtils.getString(mCookie, "uid", ""));
			uToken.setUserToken(JSONUtils.getString(mCookie, "token", ""));
			User.setUserTokenInfo(uToken);
			User.setUserId(uToken.getUserId());
			User.setUserAvatarUrl(JSONUtils.getString(data, "avatar", ""));
			User.setUserName(JSONUtils.getString(data, "nick", ""));
			
			Log.i(TAG, "3rd user Token=" + uToken.toString());
	    	return ErrorCode.DEFAULT_OK;
	}
	/**
	 * Only logs the response.
	 */
	public static ErrorCode parseLoginBySMS(JSONObject mData, Map<String, Object> mHeaders)
	{
		Log.i(TAG, mData.toString());
		return ErrorCode.DEFAULT_OK;
	}
	public static ErrorCode parseRequestSMS(JSONObject jsonObject, Map<String, Object> mHeaders)
	{
		Log.i(TAG, jsonObject.toString());
		return ErrorCode.DEFAULT_OK;
	}
    
	/**
	 * Expects the device and user cookie pair together. The device token is stored first, then the
	 * same UserTokenPo is refilled with the user cookie under the third-party type. The login flag
	 * is not set here.
	 */
	public static ErrorCode parseRegister(Object resObj, Map<String, Object> headers) {
	
			JSONObject mData = (JSONObject)resObj;
			Log.i(TAG, mData.toString());
			JSONObject mDevCookie = JSONUtils.getJSONObject(mData, "cookie_device", null);
			JSONObject mCookie = JSONUtils.getJSONObject(mData, "cookie_user", null);
			
			UserTokenPo uToken = new UserTokenPo();
			uToken.setUserTokenType(USER_TYPE_DEVICE);
			uToken.setUserTokenStatus(TOKEN_STATUS_NORMAL);			
			uToken.setUserId(JSONUtils.getString(mDevCookie, "uid", ""));
			uToken.setUserToken(JSONUtils.getString(mDevCookie, "token", ""));			
			User.setUserTokenInfo(uToken);
			
			uToken.setUserTokenType(USER_TYPE_THIRD);
			uToken.setUserTokenStatus(TOKEN_STATUS_NORMAL);			
			uToken.setUserId(JSONUtils.getString(mCookie, "uid", ""));
			uToken.setUserToken(JSONUtils.getString(mCookie, "token", ""));
			User.setUserTokenInfo(uToken);
			
			
			User.setUserId(uToken.getUserId());
			User.setUserAvatarUrl(JSONUtils.getString(mData, "avatar", ""));
			User.setUserName(JSONUtils.getString(mData, "nick", ""));
			Log.i(TAG, "Register user Token=" + uToken.toString());
	    	return ErrorCode.DEFAULT_OK;
	}
}
