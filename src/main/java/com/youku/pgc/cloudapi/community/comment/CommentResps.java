/*
 * Turns comment and reply JSON into displayable list items: each item keeps the raw object for
 * toJSON, fills or reuses a DTO from it, and reports an id, a view template and whether it is
 * valid. Comment items map their numeric type to a view template through a static table and
 * collect the replies embedded in them. The list class checks a response envelope for a zero
 * status code and for data.items, returning null when either is absent.
 */
package com.youku.pgc.cloudapi.community.comment;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.base.TmplDefine;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.cloudapi.cloudcommunity.ReplyDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentResps {

	public static class ReplyItem extends BaseRespObj{
	    private JSONObject mJsonRaw;
	    public ReplyDto replyDto;
	    
		@Override
	    public String getObjectId() {
			// Falls back to the base id when no DTO or no reply id has been parsed.
			return replyDto != null && replyDto.replyId != null ? replyDto.replyId : super.getObjectId();
		}
	    
		@Override
		public JSONObject toJSON() {
			return mJsonRaw;
		}

		@Override
		public BaseRespObj parseJSON(JSONObject json) {
			mJsonRaw = json;
			// A second parse refills the existing DTO instead of building a new one.
			if(replyDto == null){
				replyDto = ReplyDto.getInstance(json);
			}else{
				replyDto.parse(json);
			}
			return this;
		}
		
		@Override
		public int getViewType() {
			return TmplDefine.CommentReplyItemView.locId;
		}
		
		@Override
		public boolean isValid() {
			// Only replies whose status equals 1 are valid; an item that was never parsed is
			// invalid.
			return replyDto != null && 1L == replyDto.status;
		}
		
	}
	
	public static class CommentItem extends BaseRespObj{
		
		private JSONObject mJsonRaw;
		public CommentDto commentDto;
		public int type = 1;//"type": "1:文字 2:图文 3:语音 4:视频"
		private LinkedList<ReplyDto> mReplyDtoList = new LinkedList<ReplyDto>();
		
		public static final int COMMENT_TYPE_UNKNOWN = 0;
		public static final int COMMENT_TYPE_TEXT = 1;
		public static final int COMMENT_TYPE_TELETEXT = 2;
		public static final int COMMENT_TYPE_VOLUME = 3;
		public static final int COMMENT_TYPE_VIDEO = 4;
		
		/**
		 * Keyed by the COMMENT_TYPE constants 0 to 4; parseJSON bounds type by the map's size,
		 * which works because these keys run contiguously from 0.
		 */
		public static final HashMap<Integer, Integer> TMPL_MAP = new HashMap<Integer, Integer>();
		
		static{
			TMPL_MAP.put(COMMENT_TYPE_UNKNOWN, TmplDefine.EmptyView.locId);
			TMPL_MAP.put(COMMENT_TYPE_TEXT, TmplDefine.CommentTextItemView.locId);
			TMPL_MAP.put(COMMENT_TYPE_TELETEXT, TmplDefine.CommentTeletextItemView.locId);
			TMPL_MAP.put(COMMENT_TYPE_VOLUME, TmplDefine.CommentAudioItemView.locId);
			TMPL_MAP.put(COMMENT_TYPE_VIDEO, TmplDefine.CommentVideoItemView.locId);
		}
		
	    @Override
	    public String getObjectId() {
			return commentDto != null && commentDto.commentId != null ? commentDto.commentId : super.getObjectId();
	    }
	    
		@Override
		public JSONObject toJSON() {
			return mJsonRaw;
		}

		@Override
		public BaseRespObj parseJSON(JSONObject json) {
			mJsonRaw = json;
			if(commentDto == null){
				commentDto = CommentDto.getInstance(json);
			}else{
				commentDto.parse(json);
			}
			type = JSONUtils.getInt(json, "type", COMMENT_TYPE_UNKNOWN);
			// Any type outside 0..4 falls back to UNKNOWN; e.g. 7 becomes 0, which maps to
			// EmptyView and so makes isValid return false.
			if(type < 0 || type >= TMPL_MAP.size())
				type = COMMENT_TYPE_UNKNOWN;
			// Each element of the optional reply array becomes a ReplyDto appended to
			// mReplyDtoList in array order; a missing array adds nothing.
			JSONArray reply = JSONUtils.getJSONArray(json, "reply", null);
			if(reply != null){
				for(int i = 0 ; i < reply.length() ; i++){
					JSONObject reply_item = JSONUtils.getArrayJSONObject(reply, i, null);
					ReplyDto replyItem = ReplyDto.getInstance(reply_item);
					mReplyDtoList.add(replyItem);
				}
			}
			return this;
		}

		@Override
		public int getViewType() {
			// After parseJSON, type is always a key of TMPL_MAP, so this lookup finds an entry.
			return TMPL_MAP.get(type).intValue();
		}
		
		@Override
		public boolean isValid() {
			return TMPL_MAP.get(type).intValue() != TmplDefine.EmptyView.locId;
		}
	}
	
	public static class CommentItemList extends BaseRespObj{

		protected List<BaseRespObj> values = new ArrayList<BaseRespObj>(); 	  
		
	    @Override
		public JSONObject toJSON() {
			return null;  
		}

	    @Override  
		public BaseRespObj parseJSON(JSONObject json) {
	  
	    	values.clear();
	    	
			// Returns null unless the envelope has e.code equal to 0 and a data.items array; only
			// then does it return itself.
			JSONObject e = JSONUtils.getJSONObject(json, "e", null);
			if (e == null) {
				return null;
			}

			String sCode = JSONUtils.getString(e, "code", null);
			if (sCode == null) {
				return null;
			}

			// -6 stays as the code when the text is not numeric; e.g. "abc" throws, the code stays
			// -6 and the method returns null.
			int client_backend_code = -6;
			try {
				client_backend_code = Integer.valueOf(sCode);
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			if (client_backend_code != 0) {
				return null;
			}

			JSONObject data = JSONUtils.getJSONObject(json, "data", null);
			if (data == null) {
				return null;
			}

			JSONArray items = JSONUtils.getJSONArray(data, "items", null);
			if (items == null) {
				return null;
			}

			return this;
		}
	}  
 
}
