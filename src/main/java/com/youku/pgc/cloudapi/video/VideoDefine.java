/*
 * Video quality levels. The server's numeric "quality" indexes this order, so 0 is SD and 1 is HD.
 */
package com.youku.pgc.cloudapi.video;

public class VideoDefine {
	
	public static enum EQuality {
		SD,// 标清
		HD,// 高清
	}
	
}
