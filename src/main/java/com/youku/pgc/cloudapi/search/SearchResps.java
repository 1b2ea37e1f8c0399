/*
 * Parses a combined search response that holds four typed lists (users, mobile users, messages and
 * comments) along with a total for each. parseJSON rebuilds every list from its JSON array,
 * defaulting missing totals to 0 and missing arrays to empty. It then flattens the four lists into
 * the inherited values list in that fixed order. toJSON does not round-trip and returns an empty
 * object.
 */
package com.youku.pgc.cloudapi.search;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.BaseRespArraysInner;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResps {

	public static class SearchSearchResp extends BaseRespArraysInner {
		public Integer total_user;

		public Integer total_mobile;

		public Integer total_message;

		public Integer total_comment;

		/**
		 * These initial empty arrays are replaced on every parse. They only keep the fields
		 * non-null before the first parse.
		 */
		public BaseRespArray user = new BaseRespArray(CommunityDefine.UserInfo.class);
		public BaseRespArray mobile = new BaseRespArray(CommunityDefine.UserInfo.class);

		public BaseRespArray message = new BaseRespArray(
				CommunityResps.Message.class);

		public BaseRespArray comment = new BaseRespArray(CommunityDefine.Comment.class);

		@Override
		public List<BaseRespObj> values() {
			return values;
		}

		@Override
		public JSONObject toJSON() {
			return new JSONObject();
		}

		@Override
		public SearchSearchResp parseJSON(JSONObject obj) {
			// Clearing first stops a second parse from appending onto the previous results.
			values.clear();
			if (null == obj) {
				// A null input is treated as an empty object, which gives zero totals and empty
				// lists instead of failing.
				obj = new JSONObject();
			}
			// The totals come from the response's own count fields, not from the sizes of the
			// parsed lists.
			total_user = JSONUtils.getInt(obj, "total_user", 0);
			total_mobile = JSONUtils.getInt(obj, "total_mobile", 0);
			total_message = JSONUtils.getInt(obj, "total_message", 0);
			total_comment = JSONUtils.getInt(obj, "total_comment", 0);

			user = new BaseRespArray(CommunityDefine.UserInfo.class).parseJSON(JSONUtils
					.getJSONArray(obj, "user", new JSONArray()));
			mobile = new BaseRespArray(CommunityDefine.UserInfo.class).parseJSON(JSONUtils
					.getJSONArray(obj, "mobile", new JSONArray()));
			message = new BaseRespArray(CommunityResps.Message.class).parseJSON(JSONUtils
					.getJSONArray(obj, "message", new JSONArray()));
			comment = new BaseRespArray(CommunityDefine.Comment.class).parseJSON(JSONUtils
					.getJSONArray(obj, "comment", new JSONArray()));
			// The order of these calls fixes where each kind sits in values. For example, 2 users,
			// 0 mobile users, 3 messages and 1 comment give 6 items: users at indexes 0 and 1,
			// messages at 2 to 4, and the comment at 5.
			values.addAll(user.values());
			values.addAll(mobile.values());
			values.addAll(message.values());
			values.addAll(comment.values());
			return this;
		}
	}

}
