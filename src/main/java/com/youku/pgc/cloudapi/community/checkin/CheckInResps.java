/*
 * Parses check-in JSON into plain fields and writes it back out. SignInResps holds one sign-in
 * result with a nested list of PointDetail profits. ListPointDetail parses a growth summary and
 * then its paged PointDetail items. SignInListItem holds one past sign-in. Each parseJSON keeps
 * the JSON object it was given, and toJSON returns that same object, so fields are rebuilt into
 * JSON only for an instance that was never parsed. getSignInCal turns a parsed sign-in list into
 * Calendar dates.
 */
package com.youku.pgc.cloudapi.community.checkin;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.BaseRespArrayInner;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.community.CommunityDefine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInResps {

	/**
	 * Returns an empty list, never null, when data or its values are null or empty, and skips any
	 * item that is not a SignInListItem.
	 */
	public static List<Calendar> getSignInCal(BaseRespArray data ) {
		List<Calendar> list = new ArrayList<Calendar>();
		if (data != null && data.values() != null && !data.values().isEmpty())
			for (int i = 0; i < data.values().size(); i++) {
				BaseRespObj item = data.values().get(i);
				if (item instanceof SignInListItem) {
					Calendar cal = Calendar.getInstance(Locale.getDefault());
					// ctime holds seconds; the long multiply gives milliseconds, for example
					// 1400000000 becomes 1400000000000 without overflow.
					cal.setTimeInMillis(((SignInListItem) item).ctime * 1000);
					list.add(cal);
				}
			}

		return list;
	}
	
	public static class SignInResps extends BaseRespObj {
		public long continuous;
		public long points;
		public String uid;
		public long last_sign;
		/**
		 * Starts non-null, and parseJSON appends to it without clearing, so parsing the same
		 * instance twice duplicates its entries.
		 */
		public List<PointDetail> cur_profit = new ArrayList<PointDetail>();

		private JSONObject rawJSON;

		@Override
		public JSONObject toJSON() {
	        JSONObject json;
	
	        // Once the object has been parsed, the stored JSON is returned as is, so field changes
	        // made after parsing do not appear in the output.
	        if (rawJSON != null) {
	            json =  rawJSON;
	        } else {
	            json = new JSONObject();
	            try {
	                json.put("uid", uid);
	                json.put("continuous", continuous);
	                json.put("points", points);
	                json.put("last_sign", last_sign);
	                JSONArray jsonArr = new JSONArray();
	                for (PointDetail detail : cur_profit) {
	                    jsonArr.put(detail.toJSON());
	                }
	                json.put("cur_profit", jsonArr);
	            } catch (JSONException e) {
	            }
	        }
	        return json;
	    }

		@Override
		public SignInResps parseJSON(JSONObject data) {
			// The raw object is kept before any field is read, so toJSON returns it even if later
			// lookups fall back to defaults.
			rawJSON = data;
			super.parseJSON(data);
			uid = JSONUtils.getString(data, "uid", "");
			continuous =  JSONUtils.getLong(data, "continuous", 0L);
			points =  JSONUtils.getLong(data, "points", 0L);
			last_sign = JSONUtils.getLong(data, "last_sign", 0L);
			JSONArray arraies = JSONUtils.getJSONArray(data, "cur_profit", new JSONArray());
			for (int i = 0; i < arraies.length(); i++) {
				// A missing or non-object element becomes an empty JSONObject, so that PointDetail
				// gets 0 for its numbers and an empty note.
				cur_profit.add((PointDetail) new PointDetail().parseJSON(JSONUtils.getJSONObject(arraies, i, new JSONObject())));
			}
			return this;
		}
		
	}

	public static class ListPointDetail extends BaseRespArrayInner {
		public SignInResps growth;
		
		public <T extends BaseRespObj> ListPointDetail(Class<? extends BaseRespObj> clazzItem) {
			super(clazzItem);
		}
		
		@Override
		public BaseRespArrayInner parseJSON(JSONObject data) {
			// growth is parsed before the list items; a missing growth key yields a SignInResps
			// filled with defaults, never null.
			growth = new SignInResps().parseJSON(JSONUtils.getJSONObject(data, "growth", new JSONObject()));
			return super.parseJSON(data);
		}
		
	}
	
	public static class PointDetail extends BaseRespObj {
		public long id;
		public CommunityDefine.EPointType type;
		public long points;
		public long continuous;
		public String note;
		public long ctime;
		
		private JSONObject rawJSON;

        @Override
        public JSONObject toJSON() {
            JSONObject json;

            if (rawJSON != null) {
                json =  rawJSON;
            } else {
                json = new JSONObject();
                try {
                    json.put("id", id);
                    json.put("points", points);
                    // type is written as its ordinal, so on an unparsed instance it must be set
                    // before toJSON is called.
                    json.put("type", type.ordinal());
                    json.put("continuous", continuous);
                    json.put("note", note);
                    json.put("ctime", ctime);
                } catch (JSONException e) {
                }
            }
            return json;
        }

		@Override
		public BaseRespObj parseJSON(JSONObject data) {
			rawJSON = data;
			super.parseJSON(data);
			id =  JSONUtils.getLong(data, "id", 0L);
			// A missing type is read as 0 before it is mapped through toEnum.
			type =  CommunityDefine.EPointType.toEnum(JSONUtils.getInt(data, "type", 0));
			points =  JSONUtils.getLong(data, "points", 0L);
			continuous =  JSONUtils.getLong(data, "continuous", 0L);
			note =  JSONUtils.getString(data, "note", "");
			ctime =  JSONUtils.getLong(data, "ctime", 0L);
			return this;
		}
		
	}

	/**
	 * One past sign-in; getSignInCal reads its ctime in seconds.
	 */
	public static class SignInListItem extends BaseRespObj {
		public long id;
		public long continuous;
		public long ctime;

		private JSONObject rawJSON;

		@Override
		public JSONObject toJSON() {
	        JSONObject json;

	        if (rawJSON != null) {
	            json =  rawJSON;
	        } else {
	            json = new JSONObject();
	            try {
	                json.put("id", id);
	                json.put("continuous", continuous);
	                json.put("ctime", ctime);
	            } catch (JSONException e) {
	            }
	        }
	        return json;
	    }

		@Override
		public SignInListItem parseJSON(JSONObject data) {
			rawJSON = data;
			super.parseJSON(data);
			id =  JSONUtils.getLong(data, "id", 0L);
			continuous =  JSONUtils.getLong(data, "continuous", 0L);
			ctime =  JSONUtils.getLong(data, "ctime", 0L);
			return this;
		}
		
	}
}
