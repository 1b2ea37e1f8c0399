/*
 * Parses the relation endpoint responses: a user's relation state, the result of creating or
 * destroying a relation, and timeline pages. Each toJSON returns an empty object, so data flows
 * only through parsing.
 */
package com.youku.pgc.cloudapi.community.relation;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.BaseRespArraysInner;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationResqs {
	static public class RelationShowResp extends BaseRespObj {
		public String target_uid;
		public CommunityDefine.ERelationType type;

		@Override
		public JSONObject toJSON() {
			return new JSONObject();
		}

		@Override
		public BaseRespObj parseJSON(JSONObject jobj) {
			if (jobj != null) {
				target_uid = JSONUtils.getString(jobj, "target_uid", "");
				type = CommunityDefine.ERelationType.getType(JSONUtils.getInt(jobj, "type", 0));
			}
			return this;
		}
	}

	static public class RelationCreateResp extends BaseRespObj {
		public String uid;
		public String friend_uid;
		public Boolean success;
		public String description;
		public CommunityResps.RelationUser relation;

		@Override
		public JSONObject toJSON() {
			return new JSONObject();
		}

		@Override
		public BaseRespObj parseJSON(JSONObject jobj) {
			if (jobj != null) {
				uid = JSONUtils.getString(jobj, "uid", "");
				friend_uid = JSONUtils.getString(jobj, "friend_uid", "");
				// success is true only when the value read as a string equals "true"; a missing
				// key reads as "false".
				success = JSONUtils.getString(jobj, "success", "false").equals(
						"true");
				description = JSONUtils.getString(jobj, "description", "");

				// relation stays null when the key is absent.
				JSONObject obj = JSONUtils.getJSONObject(jobj, "relation", null);
				if (obj != null) {
					relation = new CommunityResps.RelationUser().parseJSON(obj);
				}
			}
			return this;
		}
	}

	/**
	 * max_msgid, rmdLoaded and rmdGroupId are package-private and are read by
	 * RelationTimeline.OnPageNext to build the next request.
	 */
	static public class TimeLineResp extends BaseRespArraysInner {
		String max_msgid;
		public BaseRespArray message = new BaseRespArray(
				CommunityResps.Message.class);
		Integer rmdLoaded;
		String rmdGroupId;

		@Override
		public List<BaseRespObj> values() {
			return values;
		}

		@Override
		public JSONObject toJSON() {
			return new JSONObject();
		}

		@Override
		public TimeLineResp parseJSON(JSONObject jobj) {
			// values is cleared first so it holds only this page's messages. A null input is read
			// as an empty object, which leaves the cursor fields null and values empty.
			values.clear();
			JSONObject obj = jobj == null ? new JSONObject() : jobj;
			rmdLoaded = JSONUtils.getInt(obj, "rmdLoaded", null);
			max_msgid = JSONUtils.getString(obj, "max_msgid", null);
			rmdGroupId = JSONUtils.getString(obj, "rmdGroupId", null);
			message = new BaseRespArray(CommunityResps.Message.class).parseJSON(JSONUtils
					.getJSONArray(obj, "data", new JSONArray()));

			// The parsed messages are copied into values, which values() hands to callers.
			values.addAll(message.values());

			return this;
		}
	}
}
