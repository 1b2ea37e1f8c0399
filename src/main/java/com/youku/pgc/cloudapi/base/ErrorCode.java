/*
 * Defines the result codes used across the API layer as int constants and wraps one code, a
 * description and the raw response text in an ErrorCode value. A static table, filled once when
 * the class loads, maps codes to user-facing Chinese messages. The two-argument constructor takes
 * its description from that table, which is how JsonResponse builds results, while the preset
 * DEFAULT_ instances carry fixed text. Callers test a result with the static isSuccess, isNoData
 * and isParamErr checks, or show it to the user with hint.
 */
package com.youku.pgc.cloudapi.base;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

public class ErrorCode {
	/**
	 * The presets use the three-argument constructor on purpose. Static fields initialize in
	 * textual order, so descMap is still null when these lines run, and the two-argument
	 * constructor would throw a NullPointerException in getDesc here.
	 */
	public static final ErrorCode DEFAULT_OK = new ErrorCode(ErrorCode.ERR_OK, "成功", "");
	public static final ErrorCode DEFAULT_CONNECT = new ErrorCode(ErrorCode.ERR_CONNECT, "连接服务失败", "");
	public static final ErrorCode DEFAULT_CACHE = new ErrorCode(ErrorCode.ERR_FAILED, "本地缓存读出失败", "");
	/**
	 * ERR_NO_DATA has no entry in descMap, so this preset needs its own text. new ErrorCode(-102,
	 * x) would get the fallback description instead.
	 */
	public static final ErrorCode DEFAULT_CACHE_NODATA = new ErrorCode(ErrorCode.ERR_NO_DATA, "本地缓存无数据", "");
	public static final ErrorCode DEFAULT_FAILED = new ErrorCode(ErrorCode.ERR_FAILED, "失败", "");

	/**
	 * Shared code-to-message table. It is written only by the static block below and read only
	 * through getDesc.
	 */
	private static ArrayMap<Integer, String> descMap = new ArrayMap<Integer, String>();

	public int code;
	public String desc;
	public String resp;

	/**
	 * The second argument is stored as resp, not desc. The description always comes from the
	 * table, so server text passed here never becomes desc.
	 */
	public ErrorCode(int code, String resp) {
		this.code = code;
		this.desc = getDesc(code);
		this.resp = resp;
	}

	/**
	 * Keeps the given description as is and never consults descMap.
	 */
	public ErrorCode(int code, String desc, String resp) {
		this.code = code;
		this.desc = desc;
		this.resp = resp;
	}

	/**
	 * Looks the code up in descMap and returns a fixed fallback text when it is absent. For
	 * example, DATA_ERROR (-6) and ERR_NOT_SUPPORTED (-3) are not registered, so both get the
	 * fallback.
	 */
	public static String getDesc(int code) {
		String desc = descMap.get(code);
		return desc == null ? "未知错误" : desc;
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends on the code alone. DEFAULT_CACHE and DEFAULT_FAILED are equal because
		// both are -1, even though their texts differ.
		return (o != null) && (o instanceof ErrorCode) && (code == ((ErrorCode) o).code);// 比较code
	}

	@Override
	public int hashCode() {
		// Returns the code itself, which keeps hashing consistent with the code-only equals.
		return code;
	}

	@Override
	public String toString() {
		// Formats as description followed by the code in parentheses; DEFAULT_FAILED, for example,
		// renders as its text plus "(-1)".
		return desc + "(" + code + ")";
	}

	/**
	 * Produces the same text as toString and is what hint displays.
	 */
	public String getMsg() {
		return desc + "(" + code + ")";
	}

	/**
	 * @param ec
	 * @return 是否成功
	 */
	public static boolean isSuccess(ErrorCode ec) {
		// ec must be non-null; a null argument fails on the field access.
		return ec.code == ErrorCode.ERR_OK;
	}

	/**
	 * @param ec
	 * @return 是否无缓存
	 */
	public static boolean isNoData(ErrorCode ec) {
		return ec.code == ErrorCode.ERR_NO_DATA;

	}

	public static boolean isParamErr(ErrorCode ec) {
		return ec.code == ErrorCode.ERR_PARAMS;

	}

	/**
	 * Shows a long toast only for non-success codes, so passing an OK result is a no-op. The
	 * context must be able to show a Toast.
	 */
	public static void hint(Context context, ErrorCode ec) {
		if (!isSuccess(ec)) {
			Toast.makeText(context, ec.getMsg(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The leading zeros make this an octal literal, but its value is still 1, distinct from ERR_OK
	 * (0).
	 */
	public static final int ERR_CONNECT = 0000000000001;
	public static final int ERR_OK = 0;
	public static final int ERR_FAILED = -1;
	/**
	 * The check in isNoData relies on this value.
	 */
	public static final int ERR_NO_DATA = -102;

	public static final int ERR_NOT_SUPPORTED = -3;// Not supported

	public static final int ERR_DB_FAILED = -2;// database failure

	public static final int PARSE_ERROR = -5;

	// Parameter error
	public static final int ERR_PARAMS = -100;

	/**
	 * some thing null
	 */
	public static final int DATA_ERROR = -6;
	public static final int ERR_TOKEN_IS_NULL = -101;

	public final static int ERR_PWD_ERROR = -103;

	public final static int ERR_CLIENT_IP_FORMAT_ERROR = -104;
	public final static int ERR_PWD_IS_NULL = -105;

	public final static int ERR_PWD_IS_EXIST = -106;

	public final static int ERR_PWD_NOT_EXIST = -107;

	public final static int ERR_THRID_PART_NOT_SUPPORTED = -108; // 暂不支持此种方式登录
	public final static int ERR_THIRD_PART_USER_HAS_EXISTS = -109; // 第三方帐号已经绑定
																	// 第三方登录用
	public final static int ERR_API_PARAMS = 100;
	/**
	 * The authentication failed when calling api
	 */
	public final static int ERR_API_SIGN_INVALID = 101;

	public final static int ERR_API_TIMESTAMP_INVALID = 102;
	public final static int ERR_API_PERMISION_DENY = 103;
	public final static int ERR_API_INNER = 104;// Server interior error
	public final static int ERR_THRID_PART_UINFO_GET_FAILED = -112;// 第三方用户信息获取失败
																	// 第三方登录用
	public final static int ERR_THRID_PART_TOKEN_GET_FAILED = -111;// 第三方token获取失败
																	// 第三方登录用

	public final static int ERR_TOKEN_NOT_EXISTS_OR_EXPIRED = -110; // token不存在或者过期
	public final static int ERROR_MOBILE_NOT_EXISTS = -115;// 手机号未注册
	public static final int ERROR_THIRD_INFO_NOT_EXISTS = -127;// 第三方信息不存在

	public static final int ERROR_SMS_CODE_SEND_FAILED = -1001;// 验证码发送失败
	public static final int ERROR_SMS_CODE_SEND_LIMITED = -1000;// 验证码发送次数超过限制

	public static final int ERROR_SMS_CODE_VERIFY_FAILED = -1002;// 验证码错误
	public static final int ERR_MOBILE_EXISTS = -113;// 手机号已注册
	public final static int ERR_NOT_ALLOWED = -117;// 该操作不被允许
	public final static int ERR_MOBILE_NOT_MATCH = -116;// 手机号不匹配
	public static final int ERR_EMAIL_EXISTS = -114;// 邮箱已注册
	public static final int ERR_EMAIL_NOT_MATCH = -118;// 邮箱不匹配
	public static final int ERR_EMAIL_HAS_VERIFIED = -122;// 该邮箱已经被验证
	public static final int ERR_EMAIL_SEND_FAILED = -120;// 邮箱验证邮件发送失败
	public static final int ERR_SIGN_CHECK_FAILED = -119;// 签名验证失败
	public final static int ERR_SMS_CODE_EXPRIE = -1013;// 验证码过期
	public static final int ERR_EMAIL_CODE_VERIFY_FAILED = -124;

	public static final int ERR_TO_QUEUE_FAILED = -125;

	public final static int ERR_PASSPORT_LOCKED = -128;

	public static final int ERR_CPPDS_ERROR = -123;
	public final static int ERR_APPID_CAN_NOT_BE_NULL = -126;
	public final static int ERR_SIGNATURE_ILLEGAL = -133;
	public final static int ERR_NICK_ILLEGAL = -132;
	public final static int ERR_UID_NOT_EXIST = -134;
	public final static int ERR_PASSPORT_FREEZED = -135;
	public final static int ERR_3RD_WITHMOBILE_WITHOUT_PWD = -136;
	public final static int ERR_PASSPORT_BLOCKED = -137;
	public final static int ERR_NICK_HAS_BEEN_USED = -138;
	public static final int ERR_OS_ERROR = -1005;
	public static final int ERR_DEVICE_TYPE_ERROR = -1003;
	public static final int ERR_DEVICE_HAS_EXISTS = -1004;
	public static final int ERR_ILLEGAL_TOKEN = -1006;
	public static final int ERR_ALREADDY_CHECK_IN = -1101;

	// feed start

	public static final int ERR_COMMENT_LEVEL = -1303;// 评论权限
	public static final int ERR_ALREADY_FOLLOWED = -1205;// 已经关注了该用户
	// feed end

	// message start
	public static final int ERR_CONV_NOT_EXIST = -142; // 会话不存在
	public static final int ERR_NOT_IN_CONV = -144; // 不在会话中
	// message end

	static {

		// DEFAULT
		descMap.put(ERR_OK, "成功");
		descMap.put(ERR_FAILED, "失败");
		descMap.put(ERR_CONNECT, "连接服务失败");
		// NET
		descMap.put(ERR_OK, "成功");
		descMap.put(ERR_TOKEN_IS_NULL, "token不能为空");
		descMap.put(ERR_PWD_ERROR, "密码错误");
		descMap.put(ERR_PWD_IS_NULL, "密码空");
		descMap.put(ERR_PWD_IS_EXIST, "账号已存在");
		descMap.put(ERR_PWD_NOT_EXIST, "账号不存在");
		descMap.put(ERROR_THIRD_INFO_NOT_EXISTS, "第三方信息不存在");

		descMap.put(ERROR_MOBILE_NOT_EXISTS, "手机号未注册");
		descMap.put(ERROR_SMS_CODE_SEND_LIMITED, "验证码发送次数超过限制");
		descMap.put(ERROR_SMS_CODE_SEND_FAILED, "验证码发送失败");
		descMap.put(ERROR_SMS_CODE_VERIFY_FAILED, "验证码错误");
		descMap.put(ERR_SMS_CODE_EXPRIE, "验证码已过期");

		descMap.put(ERR_COMMENT_LEVEL, "权限不足");

		descMap.put(ERR_PARAMS, "参数错误");

		descMap.put(ERR_API_PARAMS, "请求格式错误");
		descMap.put(ERR_API_SIGN_INVALID, "签名错误");
		descMap.put(ERR_API_TIMESTAMP_INVALID, "系统时间错误,请调整系统时间");
		descMap.put(ERR_API_PERMISION_DENY, "拒绝访问");
		descMap.put(ERR_API_INNER, "服务器内部错误");
		descMap.put(ERR_THRID_PART_NOT_SUPPORTED, "暂不支持此方式登录");
		descMap.put(ERR_THIRD_PART_USER_HAS_EXISTS, "第三方账号已存在");
		descMap.put(ERR_TOKEN_NOT_EXISTS_OR_EXPIRED, "token已过期,请重新登录");
		descMap.put(ERR_THRID_PART_TOKEN_GET_FAILED, "第三方token获取失败");
		descMap.put(ERR_THRID_PART_UINFO_GET_FAILED, "第三方用户信息获取失败");
		descMap.put(ERR_MOBILE_EXISTS, "手机号已注册");
		descMap.put(ERR_EMAIL_EXISTS, "邮箱已注册");
		descMap.put(ERR_MOBILE_NOT_MATCH, "手机号不匹配");
		descMap.put(ERR_NOT_ALLOWED, "该操作不被允许");
		descMap.put(ERR_EMAIL_NOT_MATCH, "邮箱不匹配");
		descMap.put(ERR_SIGN_CHECK_FAILED, "签名验证失败");
		descMap.put(ERR_EMAIL_SEND_FAILED, "发送邮箱验证码失败，请重试");
		descMap.put(ERR_EMAIL_HAS_VERIFIED, "邮箱已被验证");

		descMap.put(ERR_CPPDS_ERROR, "系统错误");
		descMap.put(ERR_EMAIL_CODE_VERIFY_FAILED, "邮箱验证码错误");
		descMap.put(ERR_TO_QUEUE_FAILED, "进入队列失败");

		descMap.put(ERR_APPID_CAN_NOT_BE_NULL, "应用ID不能为空");

		descMap.put(ERR_PASSPORT_LOCKED, "账号违规，已被屏蔽");
		descMap.put(ERR_NICK_ILLEGAL, "昵称不能有非法字符或太长");
		descMap.put(ERR_SIGNATURE_ILLEGAL, "签名不能有非法字符或太长");
		descMap.put(ERR_UID_NOT_EXIST, "用户ID不存在");
		descMap.put(ERR_PASSPORT_FREEZED, "账号异常，已被冻结");
		descMap.put(ERR_3RD_WITHMOBILE_WITHOUT_PWD, "第三方登录的账号未设置密码");
		descMap.put(ERR_PASSPORT_BLOCKED, "账号违规，已被屏蔽");
		descMap.put(ERR_NICK_HAS_BEEN_USED, "昵称已被使用");
		descMap.put(ERR_DEVICE_TYPE_ERROR, "设备类型错误");
		descMap.put(ERR_ALREADDY_CHECK_IN, "用户已签到");
	}

}
