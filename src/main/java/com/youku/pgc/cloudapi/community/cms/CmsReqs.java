/*
 * Defines the CMS page requests: FeItemList for the discovery page and ModuleItemList for the
 * items of one module. Both send page and count parameters. onReset restores page 1 and stamps sn
 * with the current time. OnPageNext also stamps sn and advances the page only when a fresh,
 * non-cached response arrived. FeItemList also records the layout id from each response, and that
 * id is part of its cache key.
 */
package com.youku.pgc.cloudapi.community.cms;

import android.text.TextUtils;

import com.youku.framework.utils.Log;
import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.BaseRespArrayInner;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.cloudcommunity.TmplJsonResponse;
import com.youku.pgc.cloudapi.community.CommunityReqs;

import java.util.Map;

public class CmsReqs {

	
	public static class FeItemList extends CommunityReqs {
		public String mLastLayoutId = "";
		public String mName = "";
		public Integer page = 1;
		public Integer count = 50;
	    /**
	     * Fixed default that is sent as app_version with every FeItemList query.
	     */
	    public String app_version = "3.2.0";
		
		public FeItemList() {
			setApi(EApi.CMS_FE_PAGE_DATA);
			setResq(new BaseRespArrayInner(CmsResps.FeItem.class));
		}

		public FeItemList setName(String name) {
			mName = name;
			return this;
		}

		/**
		 * Always returns Config.PAGE_DISCOVER; this value is sent as name and also goes into the
		 * cache key.
		 */
		private String getmName() {
			return Config.PAGE_DISCOVER;
		}

		@Override
		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			// The map is checked for null before anything is added.
			if (map != null) {
				if (getmName() != null) {
					map.put("name", getmName());
				}
				if (page != null) {
					map.put("page", String.valueOf(page));
				}
				if (count != null) {
					map.put("count", String.valueOf(count));
				}
				map.put("app_version", app_version);
			}
			// mLastLayoutId is only logged here and is not sent as a parameter.
			Log.d(FeItemList.class.getSimpleName(),
					"max_layout_id=" + mLastLayoutId);
		}

		@Override
		public void onReset() {
			Log.d(FeItemList.class.getSimpleName(), "reset max_layout_id");
			mLastLayoutId = "";
			// sn is refreshed here and again in OnPageNext before each next page.
			sn = System.currentTimeMillis();
			page = 1;
		}

		@Override
		public void OnPageNext(JsonResponse respJson) {
			sn = System.currentTimeMillis();
			if (respJson != null && respJson.mJsonResponse != null) {
				// TmplJsonResponse wraps the raw reply to pull out its layout id; an empty id is
				// logged together with the full JSON, but paging still goes on.
				TmplJsonResponse result = new TmplJsonResponse(
						respJson.mJsonResponse);
				mLastLayoutId = result.getLayoutId();
				if (TextUtils.isEmpty(mLastLayoutId)) {
					Log.e(FeItemList.class.getSimpleName(),"json:"
							+ respJson.mJsonResponse.toString());
				}
				// Cached data leaves page as it is, so only a network reply advances paging.
				if (respJson != null && !respJson.mIsUsedCacheData) {
					page++;
				}
				Log.d(FeItemList.class.getSimpleName(), "return:max_layout_id="
						+ mLastLayoutId);
			}
		}
		
		@Override
		public CacheConfig getCacheConfig() {
			return getDefaultUrlCacheConfig();
		}
		@Override
		public void buildCacheKey() {
			// Fields are joined without separators, for example API +
			// "mLastLayoutId=L1mName=...page=2count50".
			this.mCacheKey = mApi.API + "mLastLayoutId=" + mLastLayoutId + "mName=" + getmName() 
					+ "page=" + page + "count" + count;
		}
	}
	
	public static class ModuleItemList extends CommunityReqs {
		public String mModId = "";
		public int mPage = 1;
		public int mPageLength = 30;
		
		public ModuleItemList() {
			setApi(EApi.CMS_FE_LIST_ITEM);
			setResq(new BaseRespArray(CmsResps.FeItem.class));
		}

		/**
		 * A null id is ignored and the previous value, initially "", is kept.
		 */
		public ModuleItemList setModId(String id) {
			if (id != null)
				mModId = id;
			return this;
		}

		@Override
		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				// modid is sent even when it is empty.
				map.put("modid", mModId);
				map.put("page", String.valueOf(mPage));
				map.put("count", String.valueOf(mPageLength));
			}
		}

		@Override
		public void onReset() {
			mPage = 1;
			sn = System.currentTimeMillis();
		}

		@Override
		public void OnPageNext(JsonResponse respJson) {
			sn = System.currentTimeMillis();
			if (respJson != null && respJson.mJsonResponse != null) {
				// The page advances only when JSON is present and it was not served from cache.
				if (respJson != null && !respJson.mIsUsedCacheData) {
					mPage++;
				}
			}
		}
		
		@Override
		public CacheConfig getCacheConfig() {
			return getDefaultUrlCacheConfig();
		}
		@Override
		public void buildCacheKey() {
			// The key covers modid, page and page length, so each page of each module is cached on
			// its own.
			this.mCacheKey = mApi.API + "modid=" + mModId + "page=" + mPage 
					+ "count=" + mPageLength;
		}
	}
}
