/*
 * Defines two requests against the search API host: one fetches hot words and the other runs a
 * paged keyword search. Each sets its API and an array response typed with the matching community
 * result class. Each fills the parameter map from its public fields when the framework asks. The
 * keyword search keeps a page counter that moves forward after each response not served from cache
 * and goes back to 1 on reset, so repeated paging walks through the results. The hot-words request
 * ignores both paging hooks.
 */
package com.youku.pgc.cloudapi.search;

import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;

import java.util.Map;

public class SearchReqs {

	public static class SearchHotWords extends BaseReq {
		public Integer count = 20;

		public SearchHotWords() {
			setApi(EApi.SEARCH_HOT_WORDS);
			setResq(new BaseRespArray(CommunityDefine.SearchHotWordsResult.class));
			count = 20;
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> args) {
			if (args != null) {
				if (count != null) {
					args.put("count", count.toString());
				}
			}
		}

		@Override
		public void OnPageNext(JsonResponse res) {

		}

		@Override
		public void onReset() {

		}

		@Override
		public String getIpPreFix() {
			return Config.SEARCH_API_IP;
		}
	}

	public static class SearchSearch extends BaseReq {
		public String keyword = "";
		public String category = "";
		public Integer page = 1;
		public Integer count = 50;
		public int csapi_ver = 2;

		public SearchSearch() {
			setApi(EApi.SEARCH_SEARCH);
			setResq(new BaseRespArray(CommunityDefine.SearchResult.class));
			count = 50;

		}

		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> args) {
			if (args != null) {
				args.put("keyword", this.keyword);
				args.put("csapi_ver", String.valueOf(this.csapi_ver));
				// Category is a comma-separated string sent as a bracketed list with the items
				// unquoted. For example, "3,7" becomes "[3,7]", and an empty category sends "[]".
				if (!"".equals(this.category)) {
					String[] pcCategory = this.category.split(",");
					final StringBuilder sb = new StringBuilder();
					sb.append("[");
					for (int i = 0; i < pcCategory.length; i++) {
						sb.append(pcCategory[i]);
						sb.append(",");
					}
					// drop the trailing comma
					if (sb.length() > 1) {
						// The length guard matters when the split yields no pieces. A category of
						// "," leaves only "[" in the builder, which must not be trimmed, so "[]"
						// is sent.
						sb.setLength(sb.length() - 1);
					}
					sb.append("]");
					args.put("category", sb.toString());
				} else {
					args.put("category", "[]");
				}
				if (page != null) {
					args.put("page", page.toString());
				}
				if (count != null) {
					args.put("count", count.toString());
				}
			}
		}

		@Override
		public void OnPageNext(JsonResponse res) {
			sn = System.currentTimeMillis();
			// A null response or cached data leaves page unchanged, so the same page is requested
			// again. After a live response, page 1 becomes 2.
			if (null != res && !res.mIsUsedCacheData) {
				page = page + 1;
			}
		}

		@Override
		public void onReset() {
			// Only page is reset; keyword, category and count stay as set.
			page = 1;
		}

		@Override
		public String getIpPreFix() {
			return Config.SEARCH_API_IP;
		}
	}

}
