/*
 * Parses one favorite entry from JSON and works out how it is shown in a list. parseJSON reads the
 * plain fields and turns the numeric type into an EFavoriteType by ordinal. It then parses the
 * nested content as a message or a comment according to that type. isValid and getViewType both
 * read the parsed type and content, so parseJSON must run first.
 */
package com.youku.pgc.cloudapi.community.favorite;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;

import org.json.JSONObject;

public class FavoriteResps {
	
	static String TAG = "FavoriteResps";
	
    public static class FavoriteResp extends BaseRespObj {
	    	public String id;
	    	public String content_id;
	    	public String from;
	    	public CommunityDefine.EFavoriteType type;
	    	public Long create_time;
	    	/**
	    	 * Holds the parsed Message or Comment; any other type leaves it null, which makes
	    	 * isValid return false.
	    	 */
	    	public BaseRespObj content;
	    	
	    	
		@Override
		public boolean isValid() {
			return content != null && content.isValid();
		}
		
		@Override
		public JSONObject toJSON() {
			JSONObject j =  new JSONObject();
			return j;
		}
		
		@Override
		public BaseRespObj parseJSON(JSONObject j) {
	        	if ( j != null ) {
	        		id = JSONUtils.getString( j, "id", "");
	        		content_id = JSONUtils.getString( j, "content_id", "");
	        		from = JSONUtils.getString( j, "from", "");
	        		// A missing type reads as 0; a number outside the enum's range throws
	        		// ArrayIndexOutOfBoundsException.
	        		type = CommunityDefine.EFavoriteType.values()[JSONUtils.getInt( j , "type", 0)];
	        		create_time = JSONUtils.getLong( j, "create_time", 0L);
	        		switch ( type ) {
	        			case FAVORITE_MESSAGE:
	        				// A missing content key yields an empty JSONObject, so the nested
	        				// parser still receives an object.
	        				content = new CommunityResps.Message().parseJSON( JSONUtils.getJSONObject( j , "content", new JSONObject() ) );
	        				break;
	        			case FAVORITE_COMMENT:
	        				content = new CommunityDefine.Comment().parseJSON( JSONUtils.getJSONObject( j , "content", new JSONObject() ) );
	        				break;
	        			default:
	        				Log.e( TAG, "unknow favorite type" );
	        				break;
	        		}
	        		
	        	}
	        	return null;
	    	}
		
		@Override
		public int getViewType() {
			int vt = 0;
			switch ( type ) {
				case FAVORITE_MESSAGE:
					if ( content!= null ) {
						vt = content.getViewType();
					}
				break;
				case FAVORITE_COMMENT:
					// Comment view types are shifted by MAX.ordinal minus specialRes: content view
					// type 4, specialRes 2 and MAX ordinal 9 give 4 - 2 + 9 = 11.
					vt = content.getViewType() - specialRes + CommunityDefine.EContentType.MAX.ordinal();
				break;
				default:
					Log.e( TAG, "getViewType => unknow favorite type" );
					break;
			}
			return vt;
		}
		
		@Override
		public int getViewTypeCount() {
			// With MAX ordinal 9 this gives (9 - 1) * 2 = 16.
			return (CommunityDefine.EContentType.MAX.ordinal()-1) * 2;
		}

    }

}
