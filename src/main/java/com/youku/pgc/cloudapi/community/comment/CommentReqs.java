/*
 * Builds the request objects for the comment endpoints. Each nested class picks its endpoint in
 * its constructor and flattens its public fields into the parameter map in toMap. The two list
 * requests also attach a response parser and keep paging state: OnPageNext copies the cursor and
 * total from each response, onReset rewinds to the first page, and buildCacheKey composes a key
 * from the current paging and filter fields. The reply, delete and post requests accept any
 * arguments, since their checkArgs returns true.
 */
package com.youku.pgc.cloudapi.community.comment;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cloudapi.base.BaseRespArrayInner;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityReqs;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentReqs{
	
	public static class CommentReply extends CommunityReqs{
		
		public String type;
		public String text;
		public String cid;//评论id
		public String srId;//回复id，可为空
		
		public CommentReply(){
			super();
			setApi(EApi.COMMENT_REPLY);
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}
		
		@Override
		protected void toMap(Map<String, String> map) {
			if(map != null){
				map.put("cid", cid);
				map.put("type", type);
				map.put("text", text);
				// srid is the one optional parameter and is left out when srId is null, while cid,
				// type and text are put without a check; unlike the list requests, no base
				// parameters are added through super.toMap.
				if(srId!=null){
					map.put("srid", srId);
				}
			}
		}
		
	}
	
	
	public static class ReplyItemList extends CommunityReqs{
		public String min_id = "";
		public String max_id = "";
		public String cmt_id = "";
		public int total = 0;
		public int page = 1;
		public int count = 40;
		public int sort = 1;
		
		public ReplyItemList(String cmtId){
			super();
			cmt_id = cmtId;
			setApi(EApi.COMMENT_LIST_REPLY);
			setResq(new BaseRespArrayInner(CommentResps.ReplyItem.class));
		}
		
		public ReplyItemList setCmtId(String id){
			cmt_id = id;
			return this;
		}
		
		@Override
		protected void toMap(Map<String, String> map) {
			// Base parameters come first through super.toMap; min_id and total are kept on the
			// object but not sent.
			super.toMap(map);
			map.put("cmt_id", cmt_id);
			map.put("max_id", max_id);
			map.put("page", String.valueOf(page));
			map.put("count", String.valueOf(count));
			map.put("sort", String.valueOf(sort));
		}
		
		@Override
		public void onReset() {	
			// Rewinds to page 1 and clears both cursors, so the next toMap sends page=1 with an
			// empty max_id.
			page = 1;
			min_id = "";
			max_id = "";
		}
		
		@Override
		public void OnPageNext(JsonResponse result) {
			if(result != null && result.mJsonResponse!= null ){
				JSONObject data = JSONUtils.getJSONObject(result.mJsonResponse, "data", null);
				// The response's min_id becomes the max_id sent with the next page; e.g. if page 1
				// returns min_id "520", the next request carries max_id=520 and page=2.
				max_id = JSONUtils.getString(data, "min_id", "");
				total = JSONUtils.getInt(data, "total", 0);
				// page advances only on fresh network data; a response served from cache leaves
				// page unchanged.
				if(!result.mIsUsedCacheData){
					page++;
				}
			}
		}
		
		/**
		 * 返回评论总数
		 */
		@Override
		public int getTotal(){
			return total;
		}
		
		@Override
		public CacheConfig getCacheConfig() {
			return getDefaultUrlCacheConfig();
		}
		@Override
		public void buildCacheKey() {
			// The key holds cmt_id, both cursors and count but not page or sort, so two requests
			// that differ only in those share a key.
			mCacheKey = mApi.API + "msg_id" + cmt_id
									+ "min_id="
									+ min_id
									+"max_id"
									+ max_id
									+ "count=" + count;
		}
	}
	
	
	public static class CommentItemList extends CommunityReqs{
		
		public String min_id = "";
		public String max_id = "";
		public String msg_id = "";
		public int total = 0;
		public int sort_by = 0;
		public int page = 1;
		public int count = 20;
		public int with_reply = 1;
		public int sort = 1;
		
		public CommentItemList(String msgId){
			msg_id = msgId;
			setApi(EApi.COMMENT_LIST);
			setResq(new BaseRespArrayInner(CommentResps.CommentItem.class));
		}
		
		public CommentItemList setMsgId(String id){
			msg_id = id;
			return this;
		}
		
		public CommentItemList setSortBy(int sort_by){
			this.sort_by = sort_by;
			return this;
		}
		
		public CommentItemList setSort(int sort){
			this.sort = sort;
			return this;
		}
		
		@Override
		protected void toMap(Map<String, String> map) {
			// Besides the base parameters and the cursor, sends sort_by, with_reply (1 by default)
			// and sort; min_id and total are not sent.
			super.toMap(map);
			map.put("msg_id", msg_id);
			map.put("max_id", max_id);
			map.put("sort_by",String.valueOf(sort_by));
			map.put("page", String.valueOf(page));
			map.put("count", String.valueOf(count));
			map.put("with_reply",String.valueOf(with_reply));
			map.put("sort", String.valueOf(sort));
		}
		
		@Override
		public void onReset() {	
			page = 1;
			min_id = "";
			max_id = "";
			// sn is refreshed with the current time here and on every OnPageNext call.
			sn = System.currentTimeMillis();
		}
		
		@Override
		public void OnPageNext(JsonResponse result) {
			// sn is stamped before the null check, so it changes even when result carries no data.
			sn = System.currentTimeMillis();
			if(result != null && result.mJsonResponse!= null){
				JSONObject data = JSONUtils.getJSONObject(result.mJsonResponse, "data", null);
				max_id = JSONUtils.getString(data, "min_id", "");
				total = JSONUtils.getInt(data, "total", 0);
				if(result != null && !result.mIsUsedCacheData){
					page++;
				}
			}
		}
		
		/**
		 * 返回评论总数
		 */
		@Override
		public int getTotal(){
			return total;
		}
		
		@Override
		public CacheConfig getCacheConfig() {
			return getDefaultUrlCacheConfig();
		}
		@Override
		public void buildCacheKey() {
			// Unlike the reply list, this key includes page, sort_by and with_reply but leaves out
			// count and sort.
			mCacheKey = mApi.API + "msg_id" + msg_id
												+ "min_id"
												+ min_id
												+ "max_id"
												+ max_id 
												+ "sort_by="
												+ sort_by 
												+ "page="
												+ page
												+ "with_reply="
												+with_reply
												;
		}
	}
	
	public static class Delete extends CommunityReqs{
		
		public CommunityDefine.ECommentDeleteType type;
		public String id_array[];//删除id
		
		public Delete(){
			super();
			setApi(EApi.COMMENT_DELETE);
		}
		
		@Override
		protected boolean checkArgs() {
			return true;
		}
		
		@Override
		protected void toMap(Map<String, String> map) {
			if(map != null){
				// id_array is sent as the text of a single JSON array; type is sent by ordinal, so
				// it must be set before toMap runs.
				map.put("id_array", JSONUtils.stringsToJSONArray(id_array, new JSONArray()).toString());
				map.put("type", ""+type.ordinal());
			}
		}
		
	}
	
	
	
	public static class CommentPost extends CommunityReqs{

		public String msg_id;
		public CommunityDefine.CommentContent content = new CommunityDefine.CommentContent();
		public CommunityDefine.EContentType type;
		public String id;
		
		public CommentPost(){
			super();
			setApi(EApi.COMMENT_POST);
			// The response to a post is parsed as a single CommentResps.CommentItem, not as an
			// array.
			setResq(new CommentResps.CommentItem());
		}
		
		@Override
		protected boolean checkArgs() {
			return true;
		}
		
		@Override
		protected void toMap(Map<String, String> map) {
			if(map != null){
				map.put("msg_id", msg_id);
				map.put("id", id);
				// type must be set before this runs, since its ordinal is read; content is sent
				// through its toString.
				map.put("type", ""+type.ordinal());
				map.put("content", content.toString());
			}
		}
		
	}
}
