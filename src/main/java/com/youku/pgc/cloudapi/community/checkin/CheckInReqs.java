/*
 * Defines request objects for the check-in features. Each constructor binds an EApi constant and
 * the response object that will parse the reply, and toMap supplies the query parameters. The two
 * listing requests override getCacheConfig and buildCacheKey so their replies are cached by URL.
 * ListPointDetail pages through results: OnPageNext moves to the next page, onReset returns to
 * page 1, and the current page goes into both the query and the cache key.
 */
package com.youku.pgc.cloudapi.community.checkin;

import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityReqs;

import java.util.Map;

public class CheckInReqs {
	
	public static class SignIn extends CommunityReqs {

		public SignIn() {
			setApi(EApi.SIGNIN);
			setResq(new CheckInResps.SignInResps());
		}

		@Override
		protected boolean checkArgs() {return true;}
		@Override
		protected void toMap(Map<String, String> map) {}
	}
	
	public static class ListSignIn  extends CommunityReqs {

		public ListSignIn() {
			setApi(EApi.LIST_SIGNIN);
			setResq(new BaseRespArray(CheckInResps.SignInListItem.class));
		}
		
		@Override
		public CacheConfig getCacheConfig() {
			return getDefaultUrlCacheConfig();
		}
		@Override
		public void buildCacheKey() {
			// The key holds only the API and uid, for example API|uid, so every call for the same
			// user shares one cache entry.
			this.mCacheKey = String.format("%s|%s", mApi.API, uid);
		}
	}
	
	public static class ListPointDetail extends CommunityReqs {
		int page = 1;
		int page_length = 50;

		public ListPointDetail() {
			setApi(EApi.LIST_POINTS_DETAIL);
			setResq(new CheckInResps.ListPointDetail(CheckInResps.PointDetail.class));
		}

		@Override
		public void OnPageNext(JsonResponse respJson) {
			// A null response or one served from cache leaves page unchanged, so only fresh
			// network data moves paging forward.
			if (respJson != null && !respJson.mIsUsedCacheData) {
				page++;
			}
		}
		
		@Override
		public void onReset() {
			page = 1;
		}
		
		@Override
		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			map.put("page", String.valueOf(page));
			map.put("page_length", String.valueOf(page_length));
		}
		
		@Override
		public CacheConfig getCacheConfig() {
			return getDefaultUrlCacheConfig();
		}
		@Override
		public void buildCacheKey() {
			// Including page gives each page its own cache entry, for example API|uid|2.
			this.mCacheKey = String.format("%s|%s|%s", mApi.API, uid, page);
		}
	}
	
}
