/*
 * Builds the feedback request: the constructor selects FEEDBACK_POST, and toMap adds the content
 * text, longitude and latitude after the base class's entries.
 */
package com.youku.pgc.cloudapi.community.feedback;

import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.community.CommunityReqs;

import java.util.Map;

public class FeedbackReqs {
	/**
	 * 反馈内容
	 * 
	 */
	public static class Post extends CommunityReqs {
		
		public String content  = "";
		/**
		 * Coordinates default to 0 and are always sent as text from String.valueOf, so 0 goes out
		 * as 0.0.
		 */
		public double longi = 0;        /* 经度 */
		public double lati = 0;         /* 纬度 */
		
		
		public Post(){
			super();
			this.setApi(EApi.FEEDBACK_POST);
		}
		
        @Override
        protected boolean checkArgs() {
            return true;
        }


        protected void toMap(Map<String, String> map) {
        	super.toMap(map);
            if (map != null) {
                map.put("content", this.content);
                map.put("longi", String.valueOf(this.longi));
                map.put("lati", String.valueOf(this.lati));
            }
        }

	}
}
