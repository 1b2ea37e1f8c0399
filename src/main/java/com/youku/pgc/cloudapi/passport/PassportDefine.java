/*
 * Defines the integer codes the passport module uses for user type, token status and third-party
 * account kind. It also holds PassportCookie, which parses a cookie JSON object and can install it
 * as the current user's token, and an account status enum. PassportParser reads these codes when
 * it decides how to store a cookie from a response.
 */
package com.youku.pgc.cloudapi.passport;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserTokenPo;

import org.json.JSONObject;

public class PassportDefine {
	
	public static final int USER_TYPE_DEVICE = 1;
	public static final int USER_TYPE_THIRD = 2;
	public static final int USER_TYPE_REGISTED= 3;
	
	public static final int TOKEN_STATUS_NORMAL = 1;
	public static final int TOKEN_STATUS_EXPIRE = 2;
	
	public static final int THIRD_USER_TYPE_YKTD = 1;
	public static final int THIRD_USER_TYPE_QQ = 2;
	public static final int THIRD_USER_TYPE_WECHAT = 3;
	
	/**
	 * Keeps the raw JSON from parseJSON, so toJSON returns exactly that object, or null before any
	 * parse.
	 */
	public static class PassportCookie extends BaseRespObj {
		//类型为1时，为设备用户
		//类型为2时，为第三方
		//类型为3时，为已注册用户
		public Integer type;
		public String token;//凭证值
		public Integer st;
		public String uid;
		public Integer token_status;//过期与否 1 正常 ； 2：过期
		public Boolean set_pwd;//是否设置密码
		public Boolean bind_mobile;
		public  Boolean bind_email;
		@Override
		public JSONObject toJSON() {
			return json;
		}

		@Override
		public PassportCookie parseJSON(JSONObject json) {
			this.json = json;
			// With a null argument no field is touched and the object is still returned, so
			// callers can chain it.
			if (json != null) {
				uid = JSONUtils.getString(json, "uid", null);		
				token = JSONUtils.getString(json, "token", null);	
				// A cookie without a type counts as a device cookie (1).
				type = JSONUtils.getInt(json, "type", 1);	
				st = JSONUtils.getInt(json, "st", null);		
				// A missing token_status becomes 0, which matches neither NORMAL (1) nor EXPIRE
				// (2), so parseKeepAlive treats it as not normal.
				token_status = JSONUtils.getInt(json, "token_status", 0);	
				set_pwd = JSONUtils.getBoolean(json, "set_pwd", null);	
				bind_mobile = JSONUtils.getBoolean(json, "bind_mobile", null);		
				bind_email = JSONUtils.getBoolean(json, "bind_email", null);		
			}
			return this;
		}
		
		
		/**
		 * Always stores the token as the third-party type with normal status, whatever the parsed
		 * type says, and sets the User id before the token info.
		 */
		public void refreshUserToken() {
			UserTokenPo uToken = new UserTokenPo();
			uToken.setUserTokenType(USER_TYPE_THIRD);
			uToken.setUserTokenStatus(TOKEN_STATUS_NORMAL);
			uToken.setUserId(uid);
			uToken.setUserToken(token);
			
			User.setUserId(uid);
			User.setUserTokenInfo(uToken);
			Log.i("PassportCookie", "use user Token=" + User.getUserToken().toString());
		}
	}
	
	public enum EUserStatus {
		NORMAL,//正常
		BLOCKED, //冻结
		CHECKING, //审核中
	}
}
