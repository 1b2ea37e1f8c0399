/*
 * Builds requests for the relation endpoints. Each constructor picks the endpoint and, where one
 * is given, the response parser; toMap adds the request's own fields after the base parameters.
 * The two paged lists keep a cursor that OnPageNext moves forward from the last response and
 * onReset clears.
 */
package com.youku.pgc.cloudapi.community.relation;

import android.text.TextUtils;

import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityReqs;
import com.youku.pgc.cloudapi.community.CommunityResps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelationReqs {
	public static class RelationUninteresting extends CommunityReqs {
		public RelationUninteresting() {
			setApi(EApi.RELATION_ADD_UNINTERESTING);
		}

		public String target_uid;

		@Override
		protected void toMap(Map<String, String> params) {
			super.toMap(params);
			if (params != null) {
				// target_uid is put even when null, unlike the optional fields of the other
				// requests here.
				params.put("target_uid", target_uid);
			}
		}
	}

	public static class RelationDestroy extends CommunityReqs {
		public String friend_uid;

		public RelationDestroy() {
			setApi(EApi.RELATION_DESTROY);
			// Destroy parses one RelationCreateResp object, whereas RelationCreate expects an
			// array of them.
			setResq(new RelationResqs.RelationCreateResp());
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> params) {
			super.toMap(params);
			if (params != null) {
				params.put("friend_uid", friend_uid);
			}
		}
	}

	public static class RelationCreate extends CommunityReqs {
		public ArrayList<String> friend_uid_array;

		public RelationCreate() {
			friend_uid_array = new ArrayList<String>();
			setApi(EApi.RELATION_CREATE);
			setResq(new BaseRespArray(RelationResqs.RelationCreateResp.class));
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> params) {
			super.toMap(params);
			if (params != null) {
				// ArrayList.toString joins the ids with ", " inside brackets and does not quote
				// them: ids u1 and u2 become "[u1, u2]", and an empty list becomes "[]".
				params.put("friend_uid_array", friend_uid_array.toString());
			}
		}
	}

	public static class RelationShow extends CommunityReqs {
		public ArrayList<String> friend_uid_array;

		public RelationShow() {
			friend_uid_array = new ArrayList<String>();
			setApi(EApi.RELATION_SHOW);
			setResq(new BaseRespArray(RelationResqs.RelationShowResp.class));
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> params) {
			super.toMap(params);
			if (params != null) {
				params.put("friend_uid_array", friend_uid_array.toString());
			}
		}

		@Override
		public CacheConfig getCacheConfig() {
			return getDefaultUrlCacheConfig();
		}
	}

	public static  class Friends extends CommunityReqs {
		public Long max_sid;
		public Long min_sid;
		public Integer count;
		public String uid;

		public RELATION_TYPE type;

		public Friends(RELATION_TYPE type) {
			this.type = type;
			// A null type falls back to FRIENDS for choosing the endpoint, while the type field
			// keeps the raw value. SUBSCRIBE and FOLLOWER select their own endpoints; NONE and
			// FRIENDS both use the friends list.
			RELATION_TYPE t = type == null ? RELATION_TYPE.FRIENDS : type;

			EApi api = EApi.RELATION_FRIENDS;

			switch (t) {
			case SUBSCRIBE:
				api = EApi.RELATION_SUBSCRIBES;
				break;
			case FOLLOWER:
				api = EApi.RELATION_FOLLOWERS;
				break;
			}
			setApi(api);
			setResq(new BaseRespArray(CommunityResps.RelationUser.class));
		}

		@Override
		protected void toMap(Map<String, String> params) {
			super.toMap(params);
			if (params != null) {
				if (max_sid != null)
					params.put("max_sid", max_sid.toString());
				if (min_sid != null)
					params.put("min_sid", min_sid.toString());
				if (count != null)
					params.put("count", count.toString());
				if (uid != null) {
					params.put("uid", uid);
				}
			}
		}

		/**
		 * Clearing both sid bounds makes the next request start from the first page; sn is
		 * refreshed as well.
		 */
		@Override
		public void onReset() {
			max_sid = null;
			min_sid = null;
			sn = System.currentTimeMillis();
		}

		/**
		 * sn is refreshed on every call. max_sid moves only for a successful array response whose
		 * last user has a positive sid: a last sid of 120 sends max_sid=120 next, while a last sid
		 * of 0 or null keeps the old cursor.
		 */
		@Override
		public void OnPageNext(JsonResponse jsonResponse) {
			sn = System.currentTimeMillis();
			if (jsonResponse.isSuccess()
					&& jsonResponse.mResq instanceof BaseRespArray) {
				BaseRespArray array = (BaseRespArray) jsonResponse.mResq;
				CommunityResps.RelationUser user = (CommunityResps.RelationUser) array
						.last();
				if (user != null && user.sid != null && user.sid > 0) {
					max_sid = user.sid;
				}
			}
		}

		/**
		 * This list-based variant needs a non-empty list with a non-null last element, since
		 * get(size - 1) on an empty list throws IndexOutOfBoundsException.
		 */
		public void onPageNext(List<CommunityResps.RelationUser> list) {
			CommunityResps.RelationUser user = list.get(list.size() - 1);
			if (user.sid != null && user.sid > 0) {
				max_sid = user.sid;
			}
		}
	}

	public enum RELATION_TYPE {
		NONE, SUBSCRIBE, FOLLOWER, FRIENDS
	}

	public static class RelationHasNewer extends CommunityReqs {
		public String last_msgid;

		public RelationHasNewer() {
			setApi(EApi.RELATION_HAS_NEWER);
		}

		@Override
		protected void toMap(Map<String, String> params) {
			super.toMap(params);
			if (params != null) {
				if (last_msgid != null) {
					params.put("last_msgid", last_msgid);
				}
			}
		}
	}

	public static class RelationTimeline extends CommunityReqs {
		public String max_msgid;
		public String min_msgid;
		public String count;
		public Integer rmdLoaded;
		public String rmdGroupId;
		public String comment_count;

		public RelationTimeline() {
			setApi(EApi.RELATION_TIMELINE);
			setResq(new RelationResqs.TimeLineResp());
			// The page size defaults to 30 and is sent as text.
			count = "30";
		}

		@Override
		protected void toMap(Map<String, String> params) {
			super.toMap(params);
			if (params != null) {
				if (min_msgid != null)
					params.put("min_msgid", min_msgid);
				// max_msgid is sent only when non-empty, but min_msgid is sent whenever non-null,
				// so an empty min_msgid still goes out.
				if (!TextUtils.isEmpty(max_msgid))
					params.put("max_msgid", max_msgid);
				if (count != null)
					params.put("count", count);
				if (rmdLoaded != null)
					params.put("rmdLoaded", rmdLoaded.toString());
				if (comment_count != null)
					params.put("comment_count", comment_count);
				if (rmdGroupId != null)
					params.put("rmdGroupId", rmdGroupId);
			}
		}

		@Override
		public void onReset() {
			min_msgid = null;
			max_msgid = null;
			rmdLoaded = null;
			rmdGroupId = null;
		}

		/**
		 * Copies the next-page cursor and recommendation state from a TimeLineResp; any other
		 * response leaves them unchanged. A null max_msgid from the server clears the cursor.
		 */
		@Override
		public void OnPageNext(JsonResponse jsonResponse) {
			if (jsonResponse.mResq != null
					&& jsonResponse.mResq instanceof RelationResqs.TimeLineResp) {
				RelationResqs.TimeLineResp array = (RelationResqs.TimeLineResp) jsonResponse.mResq;

				if (array != null) {
					max_msgid = array.max_msgid;
					rmdLoaded = array.rmdLoaded;
					rmdGroupId = array.rmdGroupId;
				}
			}
		}

		@Override
		public CacheConfig getCacheConfig() {
			return getDefaultUrlCacheConfig();
		}

		/**
		 * On the first page both ids are null, so the key ends in "max_msgid=nullmin_msgid=null";
		 * each later page gets its own key from the new max_msgid.
		 */
		@Override
		public void buildCacheKey() {
			mCacheKey = mApi.API + "max_msgid=" + max_msgid + "min_msgid=" + min_msgid;
		}
	}

	public static class Update extends CommunityReqs {
		public String friend_uid;
		public String remark_name;
		public String remark_description;
		public Boolean follower_prevent;
		public String tags;
		public Boolean friend_prevent;

		public Update() {
			setApi(EApi.RELATION_UPDATE);
		}

		@Override
		protected void toMap(Map<String, String> params) {
			super.toMap(params);
			if (params != null) {
				// Empty strings are skipped just like nulls, so an empty value is never sent; the
				// two booleans go out as "true" or "false".
				if (!TextUtils.isEmpty(friend_uid)) {
					params.put("friend_uid", friend_uid);
				}
				if (!TextUtils.isEmpty(tags)) {
					params.put("tags", tags);
				}

				if (!TextUtils.isEmpty(remark_name)) {
					params.put("remark_name", remark_name);
				}
				if (!TextUtils.isEmpty(remark_description)) {
					params.put("remark_description", remark_description);
				}
				if (friend_prevent != null)
					params.put("friend_prevent", friend_prevent.toString());
				if (follower_prevent != null)
					params.put("follower_prevent", follower_prevent.toString());
			}
		}
	}
}
