/*
 * Publishes a message as a queued task. It fetches a serial number first when publishData has
 * none, then builds a MessagePost from the uploaded media or, without media, from text or a
 * subject, and posts it through the base sendReq. After the reply is parsed, the local copy gets
 * the current user and a subscribed flag.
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
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.message.MessageReqs;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.activity.PublishMainActicity;

/**
 * 发布消息的异步任务
 */
public class AsyncPublishMessageTask extends AsyncPublishBaseTask {

	@Override
	public void sendReq() { 
		// With no sn, MessageGetSn is sent and its success re-enters this method to post; a failed
		// sn request goes into the common retry.
		if (TextUtils.isEmpty(publishData.sn)) {
			MessageReqs.MessageGetSn req = new MessageReqs.MessageGetSn();
			CloudApi.sendReq(req, new BaseListener() { 
				@Override
				public ErrorCode OnRespData(JsonResponse resp) {
					if (resp.isSuccess()) {
						publishData.sn = JSONUtils.getString(resp.mJsonResponse, "data", null); 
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
        
			MessageReqs.MessagePost mMessage = new MessageReqs.MessagePost(); 
			mMessage.type = CommunityDefine.EContentType.TYPE_TEXT;
			mMessage.id = publishData.sn;
			if(publishData.list != null && publishData.list.size() > 0){
				for(PublishMainActicity.MediaData data:publishData.list){
					// Photo and video items only count when they have at least two files, and only
					// they set text and title. A message whose only media is audio is sent without
					// text or title. With several items, the last one decides type.
					switch (data.type) {
					case UPLOAD_PUBLISH_PHOTO:
						if (data.getSize() >= 2) {
							mMessage.content.text = publishData.text;
							mMessage.content.title = publishData.title;
							mMessage.type = CommunityDefine.EContentType.TYPE_PHOTO;
							mMessage.content.images.add(data.getFile(0).getDownLoadUrl());
							mMessage.content.thumbs.add(data.getFile(1).getDownLoadUrl());
						} 
						break;
					case UPLOAD_PUBLISH_VIDEO:
						if (data.getSize() >= 2) {
							mMessage.content.text = publishData.text;
							mMessage.content.title = publishData.title;
							mMessage.type = CommunityDefine.EContentType.TYPE_VIDEO;
							mMessage.content.video = data.getFile(0).getDownLoadUrl();
							mMessage.content.thumbs.add(data.getFile(1).getDownLoadUrl());
							// The thumbnail is both added to thumbs and used as the cover.
							mMessage.content.cover = data.getFile(1).getDownLoadUrl();
							mMessage.content.duration = data.duration;
						}
						break;
					case UPLOAD_PUBLISH_AUDIO:
						mMessage.type = CommunityDefine.EContentType.TYPE_AUDIO;
						mMessage.content.audio = data.getFile(0).getDownLoadUrl();
						mMessage.content.duration = data.duration;
						break;
					default:
						break;
					}
				}
			}else{				 
				if (publishData.sub_type != null) {
					mMessage.type = CommunityDefine.EContentType.TYPE_SUBJECT;
					mMessage.content.did = publishData.did;
					mMessage.content.sub_type = publishData.sub_type;
				}
				mMessage.content.text = publishData.text;
				mMessage.content.title = publishData.title;
			}
			
			sendReq(mMessage);
		}
	}

	@Override
	void OnResp(JsonResponse resp) {
		// The base parse runs first, so these two fields override whatever the reply set.
		super.OnResp(resp);
		if (localResp != null && localResp instanceof CommunityResps.Message) {
			CommunityResps.Message m = (CommunityResps.Message) localResp;
			m.user = LocalData.userInfo;
			m.subscribe = true;
		}
	}

	@Override
	protected BaseRespObj toResp2() { 
		// The local message is built from publishData alone.
		return publishData.toMessage();
	} 
}
