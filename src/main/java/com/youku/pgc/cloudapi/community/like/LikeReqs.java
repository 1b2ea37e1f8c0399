/*
 * Builds the requests that add and remove a like on an object. Each constructor selects its
 * endpoint, and toMap adds oid and the type ordinal after the base class's entries. checkArgs is
 * not overridden here, so the base check applies.
 */
package com.youku.pgc.cloudapi.community.like;

import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityReqs;

import java.util.Map;

public class LikeReqs {
    /**
     * 点赞
     */
    
    public static class LikeCreate extends CommunityReqs {
    	
    	public String oid;
    	public CommunityDefine.ELikeType type;
    	
        public LikeCreate() {
            super();
            this.setApi(EApi.LIKE_CREATE);
        }

        protected void toMap(Map<String, String> map) {
            super.toMap(map);

            if (map != null) {
                map.put("oid", this.oid);
                // type must be non-null; it is sent as its ordinal, so a constant with ordinal 1
                // becomes the string 1.
                map.put("type", "" + this.type.ordinal());
            }
        }

    }

    /**
     * 取消点赞
     */
    
    public static class LikeCancle extends CommunityReqs {
    	
        public String oid;
        public CommunityDefine.ELikeType type;

        public LikeCancle() {
            super();
            this.setApi(EApi.LIKE_CANCEL);
        }


        protected void toMap(Map<String, String> map) {
            super.toMap(map);

            if (map != null) {
                map.put("oid", this.oid);
                // Same rule as in LikeCreate: type must be set before toMap runs.
                map.put("type", "" + this.type.ordinal());
            }
        }


    }
}
