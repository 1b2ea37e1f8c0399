/*
 * Publishes a comment on a message as a queued task. If publishData has no sn, it first fetches
 * one from the server. It then builds a CommentPost from the text and any uploaded media and sends
 * it through the base sendReq. setTextComment must be called first; it replaces publishData with
 * text-only data. The sn stays in publishData, so a retry after it was fetched skips that step.
 */
package com.youku.pgc.cloudservice;

import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.comment.CommentReqs;
import com.youku.pgc.cloudapi.community.message.MessageReqs;
import com.youku.pgc.notice.OrderNotice;
import com.youku.pgc.qssk.activity.PublishMainActicity;

/** 
 * 发布评论的异步任务 
 */
public class AsyncPublishCommentTask extends AsyncPublishBaseTask { 
	public void setTextComment(String msgid,String text) {
		publishData = new PublishMainActicity.PublishData();
		publishData.text = text;
		publishData.type = CommunityDefine.EContentType.TYPE_TEXT;
		publishData.message_id = msgid;
	}
   
	@Override
	protected void sendReq() {
		// This runs in two steps: with no sn, MessageGetSn is sent and its success re-enters this
		// method, which then takes the post branch. A failed sn request goes into the common
		// retry.
		if (TextUtils.isEmpty(publishData.sn)) {
			MessageReqs.MessageGetSn req = new MessageReqs.MessageGetSn();
			CloudApi.sendReq(req, new BaseListener() {
				@Override
				public ErrorCode OnRespData(JsonResponse resp) {
					if (resp.isSuccess()) {
						// A reply without data leaves sn null, so the re-entry asks for an sn
						// again.
						publishData.sn = JSONUtils.getString(resp.mJsonResponse, "data", null);
						OrderNotice.setLastId(publishData.sn);
					}
					return super.OnRespData(resp);
				}

				@Override
				public void onSuccess() {
					sendReq();
				}

				@Override
				public void onFailed(ErrorCode retCode) {
					OnExecuteFail();
				}
			});
		} else {

			CommentReqs.CommentPost mComment = new CommentReqs.CommentPost();
			mComment.content.text = publishData.text;
			mComment.type = CommunityDefine.EContentType.TYPE_TEXT;
			mComment.id = publishData.sn;
			mComment.msg_id = publishData.message_id;
			mComment.type = CommunityDefine.EContentType.TYPE_TEXT;
			
			// Each media item overwrites type, so with mixed items the last one decides it. Photos
			// append to the image and thumb lists, while video and audio overwrite single fields.
			// File 0 is the main file and file 1 its thumbnail.
			if(publishData.list != null && publishData.list.size() > 0){
				for(PublishMainActicity.MediaData data:publishData.list){
					switch (data.type) {
					case UPLOAD_PUBLISH_PHOTO:
						mComment.type = CommunityDefine.EContentType.TYPE_PHOTO;
						mComment.content.image_urls.add(data.getFile(0).getDownLoadUrl());
						mComment.content.thumb_urls.add(data.getFile(1).getDownLoadUrl());
						break;
					case UPLOAD_PUBLISH_VIDEO:
						mComment.type = CommunityDefine.EContentType.TYPE_VIDEO;
						mComment.content.video_url = data.getFile(0).getDownLoadUrl();
						mComment.content.thumb_url = data.getFile(1).getDownLoadUrl();
						mComment.content.duration = data.duration;
						break;
					case UPLOAD_PUBLISH_AUDIO:
						mComment.type = CommunityDefine.EContentType.TYPE_AUDIO;
						mComment.content.audio_url = data.getFile(0).getDownLoadUrl();
						mComment.content.duration = data.duration;
						break;
					default:
						break;
					}
				}
			}

			// This calls the base class's sendReq(BaseReq), which posts the comment and wires the
			// reply into localResp and the success and failure handling.
			sendReq(mComment);
		}
	}

	@Override
	protected BaseRespObj toResp2() { 
		// The local comment is built from publishData alone, not from the server reply.
		return publishData.toComment();
	} 

}
