/*
 * Requests the playable streams of one cloud video by its _id, tagged with Config.CUSTOMER_ID. The
 * reply is parsed into CloudVideoResps.StreamResp.
 */
package com.youku.pgc.cloudapi.video;

import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;

import java.util.Map;

public class CloudVideoReqs {
	
	public static class GetStream extends CloudVideoBaseReqs {
		/**
		 * Has no default value; callers set it before sending. It is also read back by the
		 * response parser to tag the parsed play data.
		 */
		public String _id;


		public GetStream() {
			setApi(EApi.CLOUD_VIDEO_GET_STREAM);
			setResq(new CloudVideoResps.StreamResp());
		}
		
		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> map) {
			// Base parameters are added first so the customer id and _id are layered on top of
			// them.
			super.toMap(map);
			map.put("customer_id", Config.CUSTOMER_ID);
			map.put("_id", _id);
		}
	}
}
