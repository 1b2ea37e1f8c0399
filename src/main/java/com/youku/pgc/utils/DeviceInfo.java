/*
 * Holds device, screen, network, identity and app-version values as public static fields with
 * defaults. Nothing in this class fills them, so other code assigns them and readers see whatever
 * was last set. Only the BRAND_ codes, API_LEVEL and TIMEOUT are constants. API_LEVEL is read from
 * Build.VERSION.SDK_INT when the class loads.
 */
package com.youku.pgc.utils;

import android.os.Build;

public class DeviceInfo {

	/**
	 * 手机品牌值
	 */
	public static final int BRAND_UNKNOW = -1;
	/**
	 * These codes are the values BRAND_ID takes; it holds BRAND_UNKNOW until assigned.
	 */
	public static final int BRAND_HTC = 0;
	public static final int BRAND_SAMSUNG = 1;
	public static final int BRAND_MOTOROLA = 2;
	public static final int BRAND_SONY_ERICSSON = 3;
	public static final int BRAND_GOOGLE = 4;
	public static final int BRAND_MEIZU = 5;
	public static final int BRAND_LENOVO = 6;

	/**
	 * 手机品牌
	 */
	public static String BRAND = "";
	/**
	 * 手机品牌id
	 */
	public static int BRAND_ID = BRAND_UNKNOW;
	/**
	 * 机型
	 */
	public static String BTYPE = "";
	/**
	 * 操作系统
	 */
	public static String OS = "Android";

	/**
	 * 宽度
	 */
	public static int WT = 0;
	/**
	 * 高度
	 */
	public static int HT = 0;
	public static int SH = 0;
	/**
	 * 屏幕大小
	 */
	public static float SCREEN_SIZE = 0.0f;
	/**
	 * IMEI
	 */
	public static String IMEI = "";
	/**
	 * IMSI
	 */
	public static String IMSI = "";
	/**
	 * OPERATOR
	 */
	public static String OPERATOR = "";

	/**
	 * IP
	 */
	public static String IP = "";

	/**
	 * MAC
	 */
	public static String MAC = "";

	public static String UUID = "";

	/**
	 * 激活时间
	 */
	public static String ACTIVE_TIME = "";

	/**
	 * 手机号
	 */
	public static String MOBILE = "";

	/**
	 * Android版本
	 */
	public static final int API_LEVEL = Build.VERSION.SDK_INT;

	/**
	 * 超时时间
	 */
	public static final int TIMEOUT = 20000;

	/**
	 * Null until assigned, unlike the string fields above that default to "".
	 */
	public static String User_Agent;

	/**
	 * A boxed Float that is null until set, while SCREEN_SIZE defaults to 0.0f; unboxing it before
	 * assignment throws NullPointerException.
	 */
	public static Float screenSize;

	public static boolean hasInternet = false;

	public static boolean isWIFI = false;

	// Cpu核数
	public static int cpuCoreNum = 1;

	// 是否是高端机器
	public static boolean isHighEnd;

	// 是否支持Cpu的Neon指令集
	public static boolean isCpuSupportNEON;

	// cpu主频是否达标
	public static boolean isCpuFreqFit;

	// 整机品牌
	public static String brand;

	// 机型
	public static String model;

	// cpu类型
	public static String cpuType;

	// mem信息
	public static int memSize;
	public static int memUsefulSize;

	// 唯一设备ID
	public static String deviceId;

	public static String os;

	/**
	 * Null until set, so unboxing it earlier throws NullPointerException.
	 */
	public static Integer deviceType;

	public static String versionName;

	public static long versionCode;

	/**
	 * Both stay 0 until other code assigns them.
	 */
	public static int pixW = 0;
	public static int pixH = 0;

	// 通讯方式
	public static int telType;

	public static String WIRELESS_PID = "";

	public static String StatisticsParameter;

	// 渠道号
	public static String channel = "";

	/**
	 * Both flags default to false until other code sets them.
	 */
	public static boolean haveInternetFirstLaunch = false;
	public static boolean isFirstLaunch = false;
	
	/**
	 * cpu主频
	 */
	public static Float cpuFrequency;
	//GUID
	public static String GUID = "";
	//GDID
	public static String GDID = "";
}
