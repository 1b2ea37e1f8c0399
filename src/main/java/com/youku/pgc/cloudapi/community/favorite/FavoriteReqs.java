/*
 * Builds the three favorite requests: a paged list, add, and remove. Each constructor selects its
 * endpoint with setApi, and each toMap writes its own parameters after the base class's entries.
 * The list request keeps paging state between calls. onReset goes back to page 1 and OnPageNext
 * moves forward, and both refresh sn with the current time. buildCacheKey keys cached list results
 * by type and page.
 */
package com.youku.pgc.cloudapi.community.favorite;

import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityReqs;

import java.util.Map;

public class FavoriteReqs {

	/**
	 * 收藏-显示
	 */
	
	public static class FavoriteList extends CommunityReqs {

		/**
		 * Stays null unless the caller sets it, and toMap then leaves page_length out; onReset
		 * clears it to null again.
		 */
		Integer page_length;
		Integer page;
		public CommunityDefine.EFavoriteType type;
		
		public FavoriteList() {
			super();
			this.setApi( EApi.FAVAOITE_LIST );
			page = 1;
			// The default type is used only through its ordinal in buildCacheKey; page starts at 1
			// so the first toMap sends page=1.
			type = CommunityDefine.EFavoriteType.FAVORITE_ALL;
			setResq( new BaseRespArray(FavoriteResps.FavoriteResp.class));
		}
		
		@Override
		public void onReset() {
			page = 1;
			page_length = null;
			this.sn = System.currentTimeMillis();
		}
		
		@Override
		public void OnPageNext(JsonResponse jsonResponse) {
			this.sn = System.currentTimeMillis();
			// Only a non-null response that did not come from cache data advances the page; a null
			// or cached response leaves page 2 at 2.
			if (jsonResponse!=null && !jsonResponse.mIsUsedCacheData ) {
				this.page ++;
			}
		}
		
		@Override
		protected boolean checkArgs() {
			return true;
		}
		
		@Override
		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if ( map != null ) {
				if ( this.page != null ) {
					map.put("page", this.page.toString() );
				}
				if ( this.page_length != null ) {
					map.put("page_length", this.page_length.toString() );
				}
			}
		}
		@Override
		public CacheConfig getCacheConfig() {
			return getDefaultUrlCacheConfig();
		}
		@Override
		public void buildCacheKey() {
            // A type with ordinal 1 on page 3 gives the API path followed by type=1page=3, so each
            // type and page is cached separately.
            this.mCacheKey = mApi.API+"type="+type.ordinal()+"page="+page;				
		}
	}
	
	/**
	 * 收藏
	 */
	
	public static class FavoriteCreate extends CommunityReqs {
		
		public String oid;
		public CommunityDefine.EFavoriteType type;
		
		public FavoriteCreate() {
			super();
			this.setApi( EApi.FAVAOITE_CREATE );
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}
		@Override
		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if ( map != null ) {
				map.put("oid", this.oid);
				// type must be set before toMap runs, because its ordinal is read here;
				// FavoriteCancle has the same requirement.
				map.put("type", "" + this.type.ordinal());
			}
		}
	}
	/**
	 * 取消收藏
	 */
	
	public static class FavoriteCancle extends CommunityReqs {
		
		public String oid;
		public CommunityDefine.EFavoriteType type;
	
		public FavoriteCancle() {
			super();
			this.setApi( EApi.FAVAOITE_CANCLE );
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}
		@Override
		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if ( map != null ) {
				map.put("oid", this.oid);
				map.put("type", "" + this.type.ordinal());
			}
		}
		
	}
	
	
}
