/*
 * Holds the enums shared by the upgrade requests and responses. Their declaration order matters
 * because requests send ordinals and responses index values() by number.
 */
package com.youku.pgc.cloudapi.upgrade;

public class UpgradeDefine {

	public enum EUpgradeType{
		AUTO,
		OPTIONAL,
		FORCE
	}
	
	public static enum EOsType {
	    UNKNOWN,
	    ANDROID,
	    IOS;
	}
	
	public static enum ECheckType {
	    AUTO,
	    MAN;
	}
	
	public static enum EUpgradeScope{
		RELEASE,
		ALPHA,//测试服
		BETA,//预发布服
		
		PREONLINE,
		OTHER,
		
		BETA_GXY,
		BETA_WCONG,
		AlPHA_SGR,
		AlPHA_GZY,
		AlPHA_WCONG,
	    BETA_ZHUBO
	}
}
