package com.youku.pgc.notice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.youku.framework.controller.ActivityManager;
import com.youku.framework.events.NetEvent;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudapi.community.notice.NoticeResps;
import com.youku.pgc.cloudservice.AsyncTaskMgr;
import com.youku.pgc.cloudservice.CloudDataApi;
import com.youku.pgc.cloudservice.CloudNotifyService;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.activity.NoticeCommentMeActivity;
import com.youku.pgc.qssk.activity.NoticeFollowMeActivity;
import com.youku.pgc.qssk.activity.NoticeLikeMeActivity;
import com.youku.pgc.qssk.activity.NoticeReplyMeActivity;
import com.youku.pgc.qssk.activity.NoticeSystemNoticeActivity;
import com.youku.pgc.qssk.chat.ChatActivity;
import com.youku.pgc.qssk.user.User;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class NoticeBroadRecvr{
	static Context context;
	static String TAG = "NoticeBroadRecvr";
	public static void start(Context tContext){
		context = tContext;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CloudNotifyService.SEND_ACTION_NOTICE);
		intentFilter.addAction(CloudNotifyService.SEND_ACTION_CONVERSATION);  
		intentFilter.addAction(CloudNotifyService.SEND_ACTION_LETTER);
		intentFilter.addAction(Broadcast.USER_LOGOUT);
		intentFilter.addAction(Broadcast.USER_LOGIN);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		context.registerReceiver(noticeBroadcastReceiver, intentFilter);
	}

	public static BroadcastReceiver noticeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction().equals(Broadcast.USER_LOGOUT)){
				NoticeMgr.clearAll();
				CacheMgr.clearAll();
			}
			else if(intent != null && intent.getAction().equals(Broadcast.USER_LOGIN)){
				NoticeMgr.resetStartTime();
				NoticeMgr.clearAll();
				CacheMgr.clearAll();
				LocalData.reqestAllData();
			}else if((intent != null) && 
					(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))){
				AsyncTaskMgr.executeAll();
				EventBus.getDefault().post(new NetEvent(NetWorkUtils.hasInternet(context), NetWorkUtils.isWifi(context)));
			}
			else if(intent != null){
				String action = null;
				String str = intent.getStringExtra("data");
				if(str != null){
					JSONObject obj = JSONUtils.parseJSONObjct(str, null);
					if(obj != null){
						action = intent.getAction();
						if(action.equals(CloudNotifyService.SEND_ACTION_NOTICE))
							processNotice(new NoticeResps.NoticeHistoryResp().parseJSON(obj));
						else if(action.equals(CloudNotifyService.SEND_ACTION_LETTER))
							ProcessLetter(new ConversationResps.Message().parseJSON(obj));
						else if(action.equals(CloudNotifyService.SEND_ACTION_CONVERSATION))
							ProcessConversation(new ConversationResps.Message().parseJSON(obj));
					}
				}
			}
		}
	};

	protected static void processNotice(final NoticeResps.NoticeHistoryResp notice) {
		if((notice != null) && !notice.isUserCreate(User.getUserId())){
			Log.i(TAG, "processNotice " + notice.toString());
			final NotifyData notifyData = new NotifyData();
			notifyData.title = notice.getNotifyTitle();
			notifyData.text = notice.getNotifyText();
			
			switch (notice.type) {
			case NOTICE_MESSAGELIKE:{ //有人赞了帖子
				if(!Utils.isTopActivity(NoticeLikeMeActivity.class.getName())){
					notifyData.number = NoticeMgr.incrNoticeNum(ENoticeType.ENOTICE_ME_MSG_LIKE, null, 1);
					notifyData.action = "点赞了你的帖子";
					notifyData.type = ENoticeType.ENOTICE_ME_MSG_LIKE;
					Utils.notification(context, notifyData, Utils.makeLikeMeIntents(context, notice));
				}
			}
			break;
			case NOTICE_REPLAYLIKE:{ //有人赞了回复
				if(!Utils.isTopActivity(NoticeLikeMeActivity.class.getName())){
					notifyData.action = "点赞了你的评论";
					notifyData.type = ENoticeType.ENOTICE_ME_MSG_LIKE;
					notifyData.number = NoticeMgr.incrNoticeNum(ENoticeType.ENOTICE_ME_MSG_LIKE, null, 1);
					Utils.notification(context, notifyData, Utils.makeLikeMeIntents(context, notice));
				}
			}
				break;
			case NOTICE_COMMENT:{ //有人评论
				if(!Utils.isTopActivity(NoticeCommentMeActivity.class.getName())){
					notifyData.number = NoticeMgr.incrNoticeNum(ENoticeType.ENOTICE_ME_MSG_COMMENT, null, 1);
					notifyData.action = "评论";
					notifyData.type = ENoticeType.ENOTICE_ME_MSG_COMMENT;
					Utils.notification(context, notifyData, Utils.makeCommentMeIntents(context, notice));
				}
			}
				break;
			case NOTICE_REPLAY:{ //有人回复
				if(!Utils.isTopActivity(NoticeReplyMeActivity.class.getName())){
					notifyData.action = "回复";
					notifyData.type = ENoticeType.ENOTICE_ME_MSG_REPLY;
					notifyData.number = NoticeMgr.incrNoticeNum(ENoticeType.ENOTICE_ME_MSG_REPLY, null, 1);
					Utils.notification(context, notifyData, Utils.makeReplyMeIntents(context, notice));
				}
			}
				break;
			case NOTICE_FOLLOW:{ //有人关注
				procNoticFollow(notice);

				if(!notice.isSelfCreate() && !Utils.isTopActivity(NoticeFollowMeActivity.class.getName())){
					notifyData.type = ENoticeType.ENOTICE_ME_MSG_FOLLOW;
					NoticeMgr.incrNoticeNum(ENoticeType.ENOTICE_ME_MSG_FOLLOW, null, 1);
					notifyData.number = 1;
					Utils.notification(context, notifyData, Utils.makeFollowMeIntents(context, notice));
				}
			}
				break;
			case NOTICE_UNFOLLOW:{ //有人取消关注
				procNoticUnfollow(notice);
			}
				break;
			case NOTICE_SYSTEM:{ //系统
				if(!Utils.isTopActivity(NoticeSystemNoticeActivity.class.getName())){
					notifyData.type = ENoticeType.ENOTICE_ME_MSG_SYSTEM;
					NoticeMgr.incrNoticeNum(ENoticeType.ENOTICE_ME_MSG_SYSTEM, null, 1);
					notifyData.number = 1;
					Utils.notification(context, notifyData, Utils.makeSystemNoticeIntents(context, notice));
				}
			}
				break;
			default:
				break;
			}
		}
	}

	protected static void ProcessLetter(final ConversationResps.Message notice) {
		Log.i(TAG, "ProcessLetter "+ ((notice == null) ? "null" : notice.toString()));
		ProcessConversationMessage(notice, ENoticeType.ENOTICE_ME_MSG_LETTER_LIST, "私信");
	}

	protected static void ProcessConversation(final ConversationResps.Message notice) {
		Log.i(TAG, "ProcessConversation "+ ((notice == null) ? "null" : notice.toString()));
		ProcessConversationMessage(notice, ENoticeType.ENOTICE_CHAT_LIST, "聊天");
	}
	
	protected static void ProcessConversationMessage(final ConversationResps.Message notice, ENoticeType type, String action) {
		if((notice != null) && !notice.isUserCreate(User.getUserId())){
			if(Utils.isTopActivity(ChatActivity.class.getName())){
				ActivityManager activityMgr = ActivityManager.getInstance();
				Activity activity = activityMgr.getLastActivity();
				if(activity instanceof ChatActivity){
					ChatActivity chatActivity = (ChatActivity)activity;
					long cid = chatActivity.getCid();
					// the conversation is already open, no notification needed
					if(notice.cid != null && notice.cid == cid){
						return;
					}
				}
			}
			String text = notice.getNotifyText();
			if(text == null || notice.cid == null || notice.cid < 1)
				return;

			ConversationResps.Conversation conversation;
			try {
				conversation = ConversationMgr.get(notice.cid);
				if(conversation == null)
					return;
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			type = conversation.toNoticeType();

			int number = NoticeMgr.incrNoticeNum(type, notice.cid + "", 1); 
			boolean isQuit = User.getNewMsgNoticeEnable() && !conversation.silent;
			if (isQuit && !CloudDataApi.mIsFlushing) {
				NotifyData notifyData = new NotifyData();
				String nick = notice.getNotifyTitle();
				if(conversation.type == ConversationDefine.EType.GROUP){
					notifyData.title = conversation.title;
					notifyData.text = nick + ":" + text;
				}
				else{
					notifyData.title = nick;
					notifyData.text = text;
					notifyData.action = action;
				}
				notifyData.type = type;
				notifyData.notifyTag = notice.cid+ "";
				notifyData.number = number;
				if(type == ENoticeType.ENOTICE_ME_MSG_LETTER_LIST)
					Utils.notification(context, notifyData, Utils.makeLetterIntents(context, notice));
				else if(type == ENoticeType.ENOTICE_CHAT_LIST)
					Utils.notification(context, notifyData, Utils.makeConversionIntents(context, notice));
			}
		}
	}
	
	public static void procNoticFollow(final NoticeResps.NoticeHistoryResp notice){
		if(notice.target_object != null && notice.target_object instanceof CommunityResps.RelationUser){
			final CommunityResps.RelationUser rUser = (CommunityResps.RelationUser)notice.target_object;
			final CommunityResps.RelationUser old = RelationMgr.getByUid(rUser.uid);
			
			if( null == old || notice.create_time >= old.create_time.intValue() ){
				if(notice.isSelfCreate() || rUser.isFriends()){
					RelationMgr.add(rUser);
					RelationMgr.notifyChange(rUser, old);
					rUser.refreshConversation();
				}
			}
		}		
	}
	
	public static void procNoticUnfollow(final NoticeResps.NoticeHistoryResp notice){
		if(notice.target_object != null && notice.target_object instanceof CommunityResps.RelationUser){
			final CommunityResps.RelationUser rUser = (CommunityResps.RelationUser)notice.target_object;
			final CommunityResps.RelationUser old = RelationMgr.getByUid(rUser.uid);
			
			if( null != old && notice.create_time >= old.create_time.intValue() ){
				rUser.refreshType();			
				
				rUser.refreshConversation();
				
				RelationMgr.notifyChange(rUser, old);
			}
		}		
	}
}
