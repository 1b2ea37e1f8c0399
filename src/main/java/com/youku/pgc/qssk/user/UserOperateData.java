/*
 * Tracks which items and which comments the user has liked, as the key sets of two JSONObjects
 * kept in CacheMgr under USER_LIKE and USER_COMMENT_LIKE. Each setter reads the object, adds or
 * removes the id, then writes the whole object back. The two sets are separate, so one id can be
 * liked in one and not the other.
 */
package com.youku.pgc.qssk.user;

import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOperateData {

	/**
	 * 是否已经赞过
	 * @param id
	 * @return
	 */
	public static  boolean isLiked(String id)
	{
		JSONObject userlike= CacheMgr.get(ECacheList.USER_LIKE, JSONObject.class);
		return userlike.has(id);
	}
	/**
	 * 设置赞的状态
	 * @param id
	 * @param isLike
	 */
	public static  void setLike(String id,boolean isLike){
		JSONObject userlike= CacheMgr.get(ECacheList.USER_LIKE, JSONObject.class);

		if(isLike)
		{
			try {
				// Only the presence of the key is tested by isLiked, so the value 1 carries no
				// meaning; on a JSONException the unchanged object is still written back.
				userlike.put(id, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			userlike.remove(id);
		}
		CacheMgr.put(ECacheList.USER_LIKE, userlike);
	}

	/**
	 * 说的评论是否赞过
	 * @param id
	 * @return
	 */
	public static  boolean isCommentLiked(String id)
	{
		JSONObject userlike= CacheMgr.get(ECacheList.USER_COMMENT_LIKE, JSONObject.class);
		return userlike.has(id);
	}
	/**
	 * 设置某条评论赞的状态
	 * @param id
	 * @param isLike
	 */
	public static  void setCommentLike(String id,boolean isLike){
		JSONObject userlike= CacheMgr.get(ECacheList.USER_COMMENT_LIKE, JSONObject.class);

		if(isLike)
		{
			try {
				userlike.put(id, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			userlike.remove(id);
		}
		CacheMgr.put(ECacheList.USER_COMMENT_LIKE, userlike);
	}
}
