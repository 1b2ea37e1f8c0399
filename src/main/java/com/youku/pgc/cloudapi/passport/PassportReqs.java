/*
 * Builds the passport API requests. Each subclass of PassportBaseReq picks its EApi in its
 * constructor, validates its fields in checkArgs and writes form parameters in toMap. Every toMap
 * first adds the common "token" parameter, either directly or through super.toMap. All requests
 * use Config.PASSPORT_API_IP as their address prefix, inherited from PassportBaseReq.
 */
package com.youku.pgc.cloudapi.passport;

import com.youku.framework.utils.Log;
import com.youku.framework.utils.MD5Utils;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.DeviceInfo;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportReqs {
    
	final static String TAG = "PassportReqs";
	
	/**
	 * The key is always present: it holds the current user token, or "" when User reports none. A
	 * null map is ignored.
	 */
	public static void addPassportCommonParam(Map<String, String> map) {
		if (map != null) {
			map.put("token",User.isHasUserToken()?User.getUserToken():"");		
		}
	}
	
	

	

	/**
	 * Generic passport request: the map constructor hands prebuilt parameters to BaseReq,
	 * checkArgs accepts anything, and toMap adds only the token.
	 */
	public static class PassportBaseReq extends BaseReq {
		
		public PassportBaseReq(EApi api, Map<String, String> map) {
			super(map);
			setApi(api);
		}
		
		public PassportBaseReq() {
			super();
		}
		
		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> map) {
			PassportReqs.addPassportCommonParam(map);
		}

		@Override
		public String getIpPreFix() {
			return Config.PASSPORT_API_IP;
		}

	}


	/**
	 * checkArgs accepts any mobile value, including blank.
	 */
	public static class SmsCode extends PassportBaseReq {
		public String mobile;//手机号
		
		public SmsCode() {
			setApi(EApi.PASSPORT_SEND_SMS_CODE);
		}
		
		@Override
		protected boolean checkArgs() {
			return true;
		}
		
		@Override
		protected void toMap(Map<String, String> map) {
			PassportReqs.addPassportCommonParam(map);
			map.put("mobile", mobile);
		}
	}		
	
    /**
     * Copies the static DeviceInfo fields at construction, so later changes to DeviceInfo do not
     * reach a request that is already built. toMap serialises them into one JSON string under
     * "device_info".
     */
    public static class DeviceRegistInfo extends PassportBaseReq {
		public String os;
		public String brand;
		public String model;
		public String deviceId;
		public int pixW;
		public int pixH;
		public Float screenSize;
		public Integer deviceType;
		public int telType;
		public String cpuType;
		public Float cpuFrequency;
		public int memSize;
    	
    	public DeviceRegistInfo() {
    		setApi(EApi.PASSPORT_REGISTER_BY_DEVICE);
			os = DeviceInfo.os;
			brand=DeviceInfo.brand;
			model=DeviceInfo.model;
			deviceId=DeviceInfo.deviceId;
			pixW=DeviceInfo.pixW;
			pixH=DeviceInfo.pixH;
			screenSize=DeviceInfo.screenSize;
			screenSize=DeviceInfo.screenSize;
			deviceType=DeviceInfo.deviceType;
			telType=DeviceInfo.telType;
			cpuType=DeviceInfo.cpuType;
			cpuFrequency=DeviceInfo.cpuFrequency;
			memSize=DeviceInfo.memSize;
	    }
		
		@Override
		protected boolean checkArgs() {
			return true;
		}
		
		@Override
		protected void toMap(Map<String, String> map) {
			PassportReqs.addPassportCommonParam(map);
			JSONObject jsParam = new JSONObject();
			try {
				jsParam.put("os", os);
				jsParam.put("brand",brand);
				jsParam.put("model", model);
				jsParam.put("sc_pw",pixH);
				jsParam.put("sc_ph", pixW);
				if (screenSize != null) {
					// Rounds to one decimal with Locale.US, so the separator is '.', which
					// Float.valueOf can parse. For example, 5.46 gives "5.5" and then 5.5f. A null
					// size leaves the key out, and cpu_frequency below follows the same rule.
					jsParam.put("sc_size",Float.valueOf(String.format(Locale.US, "%.1f", screenSize)));
				}
				jsParam.put("cpu_type",cpuType);
				if (cpuFrequency != null) {
					jsParam.put("cpu_frequency",Float.valueOf(String.format(Locale.US, "%.1f", cpuFrequency)));
				}
				jsParam.put("mem_size",memSize);
				jsParam.put("tel_type",telType);
				
				// "did" is sent only when the device id is not blank.
				if (!StringUtils.isBlank(deviceId)) {
					jsParam.put("did",deviceId);
				}
				map.put("device_info", jsParam.toString());		
			} catch (JSONException je)  {
				je.printStackTrace();
				map.put("device_info", "");	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}		

    /**
     * checkArgs rejects the request unless both mobile and smsCode are non-blank.
     */
    public static class SMSLoginInfo extends PassportBaseReq {
		public String mobile;
		public String smsCode; 
		
    	
    	public SMSLoginInfo() {
    		setApi(EApi.PASSPORT_LOGIN_BY_SMS);
	    }
		
		
		@Override
		protected void toMap(Map<String, String> map) {
			PassportReqs.addPassportCommonParam(map);
			map.put("mobile", mobile);
			map.put("sms_code",smsCode);
		}
		
		
		@Override
		protected boolean checkArgs() {
			if (StringUtils.isBlank(mobile) || StringUtils.isBlank(smsCode)) {
				Log.e("BaseReq", "CheckExist mobile or smsCode valid");
				return false;
			}
			return true;
		}
	}			

	public static class LoginInfo extends PassportBaseReq {
			public String password;
			public String mobile;		

			public String email;
			
	    	
	    	public LoginInfo() {
	    		setApi(EApi.PASSPORT_LOGIN);
		    }
			
			
			@Override
			protected void toMap(Map<String, String> map) {
				PassportReqs.addPassportCommonParam(map);
				// The password is sent as its MD5 digest, never in plain text. checkArgs only
				// requires a non-blank password.
				map.put("password", MD5Utils.md5(password));
				// Mobile wins over email when both are set. If both are blank, neither key is
				// sent.
				if (!StringUtils.isBlank(mobile)) {
					map.put("mobile", mobile);
				} else if (!StringUtils.isBlank(email)) {
					map.put("email", email);
				}
			}
			
			
			@Override
			protected boolean checkArgs() {
				if (StringUtils.isBlank(password)) {
					Log.e("BaseReq", "CheckExist password valid");
					return false;
				}
				return true;
			}
	}	
	
	
    public static class ThirdLoginInfo extends PassportBaseReq {
		public Integer type;
		public String code;
		public ThirdLoginInfo() {
    		setApi(EApi.PASSPORT_LOGIN_BY_3RD);
    	}
		
		@Override
		protected void toMap(Map<String, String> map) {
			PassportReqs.addPassportCommonParam(map);
			// Sends type as its decimal string. checkArgs rejects a null type or code and a blank
			// code.
			map.put("type", type.toString());
			map.put("code",code);

		}
		
		
		@Override
		protected boolean checkArgs() {
			if (type == null || code == null) {
				Log.e("BaseReq", "CheckExist type valid");
				return false;
			}
			if (StringUtils.isBlank(code)) {
				Log.e("BaseReq", "CheckExist code valid");
				return false;
			}
			return true;
		}


	}	

	public static class RegisterInfo extends PassportBaseReq {
		public String smsCode;
		public String mobile;
		
		public String emailCode;
		public String email;
		public String password;
		
    	public RegisterInfo() {
    		setApi(EApi.PASSPORT_REGISTER);
	    }
		
		
		@Override
		protected void toMap(Map<String, String> map) {
			PassportReqs.addPassportCommonParam(map);
			// The password is hashed as in LoginInfo. A non-blank mobile selects the mobile and
			// sms_code pair; otherwise the email pair is used.
			map.put("password", MD5Utils.md5(password));
			if (!StringUtils.isBlank(mobile)) {
				map.put("mobile", mobile);
				map.put("sms_code", smsCode);
			} else if (!StringUtils.isBlank(email)) {
				map.put("email", email);
				map.put("email_code", emailCode);
			}	
				
		}
		
		
		@Override
		protected boolean checkArgs() {
			if (StringUtils.isBlank(password)) {
				Log.e("BaseReq", "CheckExist password valid");
				return false;
			}
			// Besides a password, at least one complete pair is required: mobile with smsCode, or
			// email with emailCode.
			if ( (StringUtils.isBlank(mobile) || StringUtils.isBlank(smsCode)) 
					&& (StringUtils.isBlank(email) || StringUtils.isBlank(emailCode))
			   ) {
				Log.e("BaseReq", "CheckExist mobile or email  valid");
				return false;
			}
			return true;
		}
	}	
	
	public static class PassportUpdateUserInfo extends PassportBaseReq {
		public Integer v_cer;
		public String v_cer_rea;
		public String offical_intro;

		public Integer gender;
		public String area;
		public PassportUpdateUserInfo() {
			setApi(EApi.PASSPORT_UPDATE_USERINFO);
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> map) {
			// super.toMap adds the token first. Each field below is sent only when non-null, so
			// unset fields are left out of the request.
			super.toMap(map);
			if (map != null) {
				if (gender != null){
					map.put("gender",gender.toString());
				}

				if (area != null){
					map.put("area",area);
				}

				if (v_cer != null) {
					map.put("v_cer",v_cer.toString());
				}
				if (v_cer_rea != null) {
					map.put("v_cer_rea", v_cer_rea);
				}
				if (offical_intro != null) {
					map.put("offical_intro", offical_intro);
				}
			}
		}
	}

	public static class PassportUpdateSensi extends PassportBaseReq {
		public String background;
		public String nick;
		public String avatar;
		public String avatar_big;
		public String signature;
		public PassportUpdateSensi() {
			setApi(EApi.PASSPORT_UPDATE_SENSI);
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> map) {
			// Same pattern as PassportUpdateUserInfo: the token comes first, then only the
			// non-null profile fields.
			super.toMap(map);
			if (map != null) {
				if (nick != null) {
					map.put("nick", nick);
				}
				if (avatar != null) {
					map.put("avatar",avatar);
				}

				if (avatar_big != null) {
					map.put("avatar_big",avatar_big);
				}
				if (signature != null) {
					map.put("signature", signature);
				}
				if (background != null) {
					map.put("background", background);
				}
			}
		}
	}
}
