/*
 * Lists the storage namespaces as enum constants, each holding its namespace string in the public
 * ns field.
 */
package com.youku.pgc.cloudapi.video.uploader;

/**
 *	视频的定义
 */
public class VideoDefine {
	public static enum ENameSpace {
		FILE_UVOD("uvod.cloud.example"),
		FILE_UVOD_RES("uvod-res.cloud.example"),
		FILE_CMT_UIMG("cmt-uimg.cloud.example"),
		FILE_CMT_URES("cmt-ures.cloud.example"),
		FILE_CMT_PERMV("cmt-permv.cloud.example"),//永久
		FILE_CMT_PERMI("cmt-permi.cloud.example"),//永久
		FILE_CMT_TMPV("cmt-tmpv.cloud.example"),//临时
		FILE_CMT_TMPI("cmt-tmpi.cloud.example"),//临时
		FILE_CMT_RES("cmt-res.cloud.example"),
		FILE_MAX("");
		/**
		 * ns is public and not final, so code anywhere can reassign a constant's string for the
		 * whole process.
		 */
		public String ns;
		ENameSpace(String ns){
			this.ns = ns; 
		}
	}
}
