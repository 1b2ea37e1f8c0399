/*
 * Defines response types for CMS data. FeItemList checks the reply envelope, requiring e.code to
 * parse to 0, then collects the valid FeItem entries from data.items along with the layout
 * metadata. FeItem keeps its raw JSON and picks a view type through TmplDefine. FeElemItem maps
 * element fields one by one and resolves its view type from the template name. MeListItem and
 * MessageListItem carry only an enum type and parse nothing.
 */
package com.youku.pgc.cloudapi.community.cms;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.base.TmplDefine;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.cloudapi.community.CommunityDefine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmsResps {

	public static class FeItemList extends BaseRespObj {
		public String mLayoutId = "";
		public String mDiscTime = "";
		public String mCreateTime = "";
		protected List<BaseRespObj> values = new ArrayList<BaseRespObj>();

        @Override
        public JSONObject toJSON() {
            // Returns null, so this list cannot be turned back into JSON.
            return null;
        }

        @Override
        public BaseRespObj parseJSON(JSONObject data) {
            // Clearing first means a repeated parse replaces the earlier items instead of adding
            // to them.
            values.clear();
            JSONObject e = JSONUtils.getJSONObject(data, "e", null);
            // Returns null when e is missing, code is missing, code is non-zero or non-numeric, or
            // data or items is missing.
            if (e == null)
                return null;
            String ecode = JSONUtils.getString(e, "code", null);
            if (ecode == null)
                return null;
            // A code that cannot be parsed leaves icode at -6 and so counts as failure; for
            // example "0" passes and "abc" is rejected.
            int icode = -6;
            try {
				icode = Integer.valueOf(ecode);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
            if (icode != 0)
                return null;

            // data now points at the inner data object, which holds items and the layout fields.
            data = JSONUtils.getJSONObject(data, "data", null);
            if (data == null) {
                return null;
            }
            JSONArray arraies = JSONUtils.getJSONArray(data, "items", null);
            if (arraies != null) {
                for (int i = 0; i < arraies.length(); i++) {
                    FeItem item = new FeItem();
                    // A missing element is passed in as null; the isValid check that follows drops
                    // any item whose template resolves to EmptyView.
                    item.parseJSON(JSONUtils.getArrayJSONObject(arraies, i, null));
                    if (item.isValid()) {
                        values.add(item);
                    }
                }
                // The layout fields are read only when items exists.
                mLayoutId = JSONUtils.getString(data, "layout_id", "");
				// When disp_time is missing, mDiscTime holds the string "false".
				mDiscTime = JSONUtils.getString(data, "disp_time", "false");
				mCreateTime = JSONUtils.getString(data, "create_time", "");
            } else {
                return null;
            }
            return this;
        }
		
	}
	
	public static class FeItem extends BaseRespObj {
        public JSONObject data;
        public boolean isIndexPage;

        @Override
        public JSONObject toJSON() {
            return data;
        }

        @Override
        public BaseRespObj parseJSON(JSONObject data) {
            this.data = data;
            // True only when resp is set and its request is a CmsReqs.FeItemList, that is, a
            // discovery page load.
            isIndexPage = (resp != null && resp.mReq instanceof CmsReqs.FeItemList);
            return this;
        }

        @Override
        public int getViewType() {
            // The template comes from the item's data. For DiscoverVideoItemView, the type field
            // refines it: the ITEM_VIDEO ordinal gives the big video view, and ITEM_USER or
            // ITEM_VUSER gives the user item view. Any other type keeps the default.
            TmplDefine templet = TmplDefine.getTempletByData(data);
            if (TmplDefine.DiscoverVideoItemView == templet) {
                int type = JSONUtils.getInt(data, "type", 0);
                if (type == CommunityDefine.ECmsItemType.ITEM_VIDEO.ordinal()) {
                    templet = TmplDefine.DiscoverBigVideoView;
                } else if (type == CommunityDefine.ECmsItemType.ITEM_USER.ordinal() || type == CommunityDefine.ECmsItemType.ITEM_VUSER.ordinal()) {
                    templet = TmplDefine.DiscoverUserItemView;
                }
            }

            return templet.locId;
        }

        @Override
        public boolean isValid() {
            // Items are compared by locId, so an item is valid only when its data maps to some
            // template other than EmptyView.
            return TmplDefine.getTempletByData(data).locId != TmplDefine.EmptyView.locId;
        }
	}

	public static class FeElemItem extends BaseRespObj{
        public boolean fix = false;
        public long create_time;
        public String muid;
        public long sn;
        public int status;
        public int type;
        public String desc;
        public List<String> cover;
        public String reason;
        public String mod_ver_id;
        public String id;
        public String title;
        public String template;
        public List<String> tags;
        public String ip;
        public String creator;
        public BaseMuDto mu_data;

        @Override
        public JSONObject toJSON() {
            return null;
        }

        @Override
        public BaseRespObj parseJSON(JSONObject data) {
            this.template = JSONUtils.getString(data, "template", "");
            this.tags = JSONUtils.getStringList(data, "tags", null);
            this.sn = JSONUtils.getLong(data, "sn", 0L);
            this.desc = JSONUtils.getString(data, "desc", "");
            this.mod_ver_id = JSONUtils.getString(data, "mod_ver_id", "");
            this.status = JSONUtils.getInt(data, "status", 0);
            this.reason = JSONUtils.getString(data, "reason", "");
            this.type = JSONUtils.getInt(data, "type", 0);
            this.muid = JSONUtils.getString(data, "muid", "");
            this.ip = JSONUtils.getString(data, "ip", "");
            this.creator = JSONUtils.getString(data, "creator", "");
            this.id = JSONUtils.getString(data, "id", "");
            this.title = JSONUtils.getString(data, "title", "");
            this.cover = JSONUtils.getStringList(data, "cover", null);
            this.fix = JSONUtils.getBoolean(data, "fix", false);
            this.create_time = JSONUtils.getLong(data, "create_time", 0L);
            // Called with null when mu_data is absent.
            this.mu_data = BaseMuDto.getInstance(JSONUtils.getJSONObject(data, "mu_data", null));
            return this;
        }

        @Override
        public int getViewType() {
            // The view type is looked up from the template string, which defaults to "" when the
            // key is missing.
            return TmplDefine.getByResId(template).locId;
        }

        @Override
        public boolean isValid() {
            return TmplDefine.getByResId(template).locId != TmplDefine.EmptyView.locId;
        }
    }
	
	public static class MeListItem extends BaseRespObj {
		public CommunityDefine.EMeType type;

		public MeListItem() {}

		public MeListItem(CommunityDefine.EMeType type) {
			this.type = type;
		}
		
		/**
		 * Both methods return null, so these items are built through the constructor with a type
		 * and are never parsed from JSON.
		 */
		@Override
		public JSONObject toJSON() {return null;}
		@Override
		public BaseRespObj parseJSON(JSONObject data) {return null;}
		
	}
	
	
	public static class MessageListItem extends BaseRespObj {
		public CommunityDefine.EMessageType type;
		
		public MessageListItem() {}
		
		public MessageListItem(CommunityDefine.EMessageType type) {
			this.type = type;
		}

		/**
		 * As with MeListItem, these items are built from a message type and never parsed.
		 */
		@Override
		public JSONObject toJSON() {return null;}
		@Override
		public BaseRespObj parseJSON(JSONObject data) {return null;}
		
	}
	
	
}
