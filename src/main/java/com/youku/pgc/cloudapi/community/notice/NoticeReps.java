/*
 * Builds the two notice requests: a paged history query whose page number moves forward on each
 * fresh response and returns to 1 on reset, and a delete request that sends the selected notice
 * ids plus an empty flag only when it is set.
 */
package com.youku.pgc.cloudapi.community.notice;

import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityReqs;

import java.util.Map;

import org.json.JSONArray;

public class NoticeReps {
	public static class NoticeHistory extends CommunityReqs {
		/**
		 * The key covers type and page but not page_length, so two requests that differ only in
		 * page length share one cache entry.
		 */
		@Override
		public void buildCacheKey() {
			mCacheKey = mApi.API + "type=" + type.type + "page=" + page;
		}

		public CommunityDefine.ENoticeType type;
		public Integer page_length;
		public Integer page;

		public NoticeHistory() {
			setApi(EApi.NOTICE_HISTORY);
			setResq(new BaseRespArray(NoticeResps.NoticeHistoryResp.class));
			page_length = 50;
			page = 1;
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> params) {
			super.toMap(params);
			if (params != null) {
				if (type != null)
					params.put("type", Integer.valueOf(type.type).toString());
				if (page != null)
					params.put("page", page.toString());
				if (page_length != null)
					params.put("page_length", page_length.toString());
			}
		}

		@Override
		public void OnPageNext(JsonResponse jsonResponse) {
			// Only pages fetched from the network move the cursor, so a response served from cache
			// leaves page unchanged: page 1 read from cache stays 1, while page 1 fresh from the
			// server becomes 2.
			if (jsonResponse != null && !jsonResponse.mIsUsedCacheData) {
				page = page + 1;
			}
		}

		@Override
		public void onReset() {
			page = 1;
		}

		@Override
		public CacheConfig getCacheConfig() {
			return getDefaultUrlCacheConfig();
		}
	}

	public static class NoticeDel extends CommunityReqs {
		public JSONArray nid_array;
		public Integer empty;

		public NoticeDel() {
			nid_array = new JSONArray();
			setApi(EApi.NOTICE_DEL);
		}

		@Override
		protected void toMap(Map<String, String> params) {
			super.toMap(params);
			if (params != null) {
				if (nid_array != null) {
					// JSONArray.toString sends all ids as one JSON array text in a single
					// parameter.
					params.put("nid_array", nid_array.toString());
				}

				if (empty != null) {
					params.put("empty", empty.toString());
				}
			}
		}
	}
}
