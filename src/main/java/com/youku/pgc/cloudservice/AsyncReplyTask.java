/*
 * Posts a reply to a comment as a queued task. If there is no sn, one is fetched first, and the
 * method then re-enters to send a CommentReply. toResp2 builds a local ReplyItem from the task
 * fields, the current user and the device brand. The task stores nothing in JSON, so a restored
 * task carries no reply data.
 */
package com.youku.pgc.cloudservice;

import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityUserDto;
import com.youku.pgc.cloudapi.cloudcommunity.ReplyDto;
import com.youku.pgc.cloudapi.community.comment.CommentReqs;
import com.youku.pgc.cloudapi.community.comment.CommentResps;
import com.youku.pgc.cloudapi.community.message.MessageReqs;
import com.youku.pgc.notice.OrderNotice;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.utils.DeviceInfo;

import org.json.JSONObject;

/** 
 * 回复的异步任务 
 */
public class AsyncReplyTask extends AsyncBaseTask {
	public String sn;
	public String cid;
	public String text;
	public String msgid;
	public String type;
	public String srid;
	public CommunityUserDto srcUser;
	@Override
	public void execute2() {
		// An sn fetched here is kept in the field, so a retry skips the fetch.
		if (TextUtils.isEmpty(sn)) {
			MessageReqs.MessageGetSn req = new MessageReqs.MessageGetSn();
			CloudApi.sendReq(req, new BaseListener() {
				@Override
				public ErrorCode OnRespData(JsonResponse resp) {
					if (resp.isSuccess()) {
						sn = JSONUtils.getString(resp.mJsonResponse, "data", null);
						OrderNotice.setLastId(sn);
					}
					return super.OnRespData(resp);
				}

				@Override
				public void onSuccess() {
					// This calls execute2 directly because isExecuted is already true, and execute
					// would do nothing.
					execute2();
				}

				@Override
				public void onFailed(ErrorCode retCode) {
					OnExecuteFail();
				}
			});
		} else { 
			// msgid and srcUser are not sent; they only feed the local reply built in toResp2.
			CommentReqs.CommentReply m = new CommentReqs.CommentReply();
			m.cid = cid;
			m.type = type;
			m.text = text;
			m.srId = srid;
			
			sendReq(m);
		}
	}

	@Override
	protected JSONObject toJSON2() {
		// Returns null, so the base toJSON adds no class name and none of the reply fields are
		// stored.
		return null;
	}

	@Override
	protected AsyncBaseTask parseJSON2(JSONObject json) {
		return this;
	}

	@Override
	public BaseRespObj toResp2() {
		CommentResps.ReplyItem replyItem = new CommentResps.ReplyItem();
		replyItem.replyDto = new ReplyDto();
		replyItem.replyDto.commentId = cid;
		replyItem.replyDto.text = text;
		replyItem.replyDto.msgId = msgid;
		replyItem.replyDto.from = DeviceInfo.brand;
		replyItem.replyDto.replyCount = 0;
		replyItem.replyDto.status = 1;
		replyItem.replyDto.likeCount = 0;
		// createTime is in seconds, for example 1700000000123 ms becomes 1700000000.
		replyItem.replyDto.createTime = System.currentTimeMillis()/1000;
		replyItem.replyDto.user = CommunityUserDto.getInstance(LocalData.userInfo
				.toJSON());
		// The item becomes a reply-to-a-reply only when both srid and srcUser are set.
		if (!TextUtils.isEmpty(srid) && srcUser != null) {
			replyItem.replyDto.replyId = srid;
			replyItem.replyDto.srUser = srcUser;
		}
		return replyItem;
	}
}
