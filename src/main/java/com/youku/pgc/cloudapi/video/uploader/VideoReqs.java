/*
 * Builds two uploader requests. VideoPut describes one signed file upload by its MD5, file type
 * and namespace, and VideoGet asks for a file by fid. Each request writes its parameters in toMap.
 * VideoPut also installs a VideoPutResp to receive the fid the server returns.
 */
package com.youku.pgc.cloudapi.video.uploader;

import com.youku.framework.utils.MD5Utils;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.video.VideoBaseReqs;

import java.util.Map;

public class VideoReqs {
	public static class VideoPut extends VideoBaseReqs {
		public String fmd5;
		public String ft;
		public String ns;
		
		public VideoPut() {
			super();
			// The response object set here is the one that reads the server's fid.
			setResq(new VideoResqs.VideoPutResp());
			setApi(EApi.UPLOADER_PUT);
			setAddSign(true);
		} 

		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> map) {
			if (map != null) {
				map.put("ns", ns);
				map.put("fmd5", fmd5);
				map.put("ft", ft);
				// customer_id comes from the global Config rather than from a field of this
				// request.
				map.put("customer_id", Config.CUSTOMER_ID);
			}
		}
		
		/**
		 * 添加上传的文件
		 * @param localPath 本地文件路径
		 * @param ft 文件类型 jpg  video
		 * @param data 文件二进制流
		 * @param fileNameSpace 文件的命名空间
		 */
		public void addUploadFile(String localPath, String ft, byte[] data, String fileNameSpace) {
			// Given bytes take precedence: the digest is taken from data, and localPath is only
			// hashed when data is null or empty.
			if (data != null && data.length > 0) { //优先级最大
				fmd5 = MD5Utils.md5Bytes(data);
			} else {
				fmd5 = MD5Utils.md5file(localPath);
			}
			this.ns = fileNameSpace;
			this.ft = ft;
			// mBytes is overwritten even with null or empty data, so a second call replaces the
			// previous body.
			mBytes = data;
		}
	}
	
	public static class VideoGet extends VideoBaseReqs {
		/**
		 * fid has no setter and package access, so only code in this package can fill it.
		 */
		String fid;
		public VideoGet() {
			super();
			setApi(EApi.UPLOADER_GET);
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> map) {
			if (map != null) {
				map.put("fid", fid);
			}
		}
	}
}
