/*
 * Chat helpers that format message times, look up or create conversations, send messages through
 * CloudApi, and read cached messages and members for the chat screens. Conversation and send
 * results go back to the caller as an android.os.Message on the given Handler. In that Message,
 * what holds an EChatAction ordinal, arg1 an EAddConvState or ELocalState ordinal, arg2 the error
 * code on failure, and obj the conversation or message. Lookups try ConversationMgr first and
 * reach the server only on a miss, and server replies are written into the caches before the
 * Handler is told. List calls report through listener callbacks instead of a Handler.
 */
package com.youku.pgc.qssk.chat;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.cache.ConvMemberMgr;
import com.youku.pgc.cache.ConvMsgMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudservice.CloudDataApi;
import com.youku.pgc.qssk.user.User;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatUtils {

	public static final String DATE_FORMAT_CREATE_HHMM = "HH:mm";
	public static final String DATE_FORMAT_CREATE_MMDDHHMM = "MM-dd HH:mm";
	public static final String DATE_FORMAT_CREATE_YYMMDDHHMM = "yyyy-MM-dd HH:mm";

	/**
	 * One minute in milliseconds; formatTime shows the just-now label for anything younger.
	 */
	static final long JUST_NOW_GAP = 60 * 1000;
	/**
	 * Day and hour lengths in milliseconds; formatTime uses them to find the start of the current
	 * day in UTC+8.
	 */
	public static long ONEDAY = 24 * 60 * 60 * 1000;
	public static long ONEHOURS = 60 * 60 * 1000;

	/**
	 * return if the time will be displayed
	 */
	public static boolean isShowTime(int curr_ts, int last_ts) {
		// Takes timestamps in seconds, and integer division floors the gap, so it must reach 120 s
		// to give min_diff 2. A 119 s gap gives 1 and returns false; a negative gap also returns
		// false.
		int sec_diff = curr_ts - last_ts;
		int min_diff = sec_diff / 60;
		if (min_diff > 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowTimeMs(long curr_ts, long last_ts) {
		// Same rule as isShowTime for millisecond timestamps: 119999 ms gives min_diff 1 and
		// returns false, while 120000 ms gives 2 and returns true.
		long ms_diff = curr_ts - last_ts;
		long min_diff = ms_diff / 60000;
		if (min_diff > 1) {
			return true;
		}
		return false;
	}

	/**
	 * get the time display String
	 */
	public static String formatTime(long milliseconds) {
		String time = null;
		long now = System.currentTimeMillis();
		long passTime = now - Math.abs(milliseconds);
		// passTime is the age of the timestamp, so anything under a minute shows the just-now
		// label, including future times, whose age is negative.
		if (passTime < JUST_NOW_GAP) {
			time = "刚刚";
		} else if (((now + ONEHOURS * 8) % ONEDAY) > passTime) {
			time = TimeUtils.getDateStrWithPattern(milliseconds, DATE_FORMAT_CREATE_HHMM);
		} else {
			Calendar nowCalendar = Calendar.getInstance();
			Calendar thenCalendar = Calendar.getInstance();
			thenCalendar.setTimeInMillis(milliseconds);
			// Older times show month and day, and add the year only when the calendar year differs
			// from the current one in the default time zone.
			if (thenCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
				time = TimeUtils.getDateStrWithPattern(milliseconds, DATE_FORMAT_CREATE_MMDDHHMM);
			} else {
				time = TimeUtils.getDateStrWithPattern(milliseconds, DATE_FORMAT_CREATE_YYMMDDHHMM);
			}
		}
		return time;
	}

	public enum EGetConvState {
		SUCCESS, NODATA, FAILER, DROP
	}

	/**
	 * Finds or creates a one-to-one conversation with uid and reports it with what =
	 * ADD_CONVERSATION. A cache hit answers at once; otherwise a conversation is created holding
	 * uid and the current user. Until then obj is a placeholder with only tuid set, so a failure
	 * still hands back the requested uid.
	 */
	public static void addConversation(final String uid, final Handler handler) {
		final Message sysMsg = new Message();
		sysMsg.what = EChatAction.ADD_CONVERSATION.ordinal();
		sysMsg.arg1 = EAddConvState.FAILER.ordinal();
		ConversationResps.Conversation conv = ConversationMgr.getByUid(uid);
		if (conv != null) {
			sysMsg.obj = conv;
			sysMsg.arg1 = EAddConvState.SUCCESS.ordinal();
			handler.sendMessage(sysMsg);
		} else {
			final ConversationResps.Conversation newConv = new ConversationResps.Conversation();
			newConv.tuid = uid;
			sysMsg.obj = newConv;
			ConversationReqs.Create reqs = new ConversationReqs.Create();
			reqs.member_array.add(uid);
			reqs.member_array.add(User.getUserId());
			CloudApi.sendReq(reqs, new BaseListener() {
				@Override
				public ErrorCode OnRespData(JsonResponse jsonResponse) {
					// Only a parsed Conversation counts as success; it replaces the placeholder in
					// obj and is cached so later getByUid calls find it.
					if (jsonResponse.mResq instanceof ConversationResps.Conversation) {
						sysMsg.obj = jsonResponse.mResq;
						ConversationMgr.add((ConversationResps.Conversation) sysMsg.obj);
						return ErrorCode.DEFAULT_OK;
					}
					return ErrorCode.DEFAULT_FAILED;
				}

				@Override
				public void onSuccess() {
					super.onSuccess();
					sysMsg.arg1 = EAddConvState.SUCCESS.ordinal();
					handler.sendMessage(sysMsg);
					// The Handler is told before the message-loading thread starts on the new
					// conversation.
					CloudDataApi.ConvMessageThread runnable = new CloudDataApi.ConvMessageThread(1);
					runnable.start(sysMsg.obj);
				}

				@Override
				public void onFailed(ErrorCode errorCode) {
					super.onFailed(errorCode);
					sysMsg.arg1 = EAddConvState.FAILER.ordinal();
					sysMsg.arg2 = errorCode.code;
					handler.sendMessage(sysMsg);
				}
			});
		}
	}

	/**
	 * Cache-only lookup by user id: the Handler gets a GET_CONVERSATION message only when
	 * ConversationMgr already holds the conversation, and nothing is sent on a miss.
	 */
	public static void getConversation(final String uid, final Handler handler) {
		final Message sysMsg = new Message();
		sysMsg.what = EChatAction.GET_CONVERSATION.ordinal();
		sysMsg.arg1 = EAddConvState.FAILER.ordinal();
		ConversationResps.Conversation conv = ConversationMgr.getByUid(uid);
		if (conv != null) {
			sysMsg.obj = conv;
			sysMsg.arg1 = EAddConvState.SUCCESS.ordinal();
			handler.sendMessage(sysMsg);
		}
	}

	/**
	 * Looks up a conversation by id, falling back to a server Get request for that one id. obj is
	 * set to newConv before the request, and OnRespData fills that same object in place. So the
	 * Handler gets the parsed conversation on success and the id-only placeholder on failure.
	 */
	public static void getConversation(final Long cid, final Handler handler) {
		final Message sysMsg = new Message();
		sysMsg.what = EChatAction.GET_CONVERSATION.ordinal();
		sysMsg.arg1 = EAddConvState.FAILER.ordinal();
		final ConversationResps.Conversation conv = ConversationMgr.get(cid);
		if (conv != null) {
			sysMsg.obj = conv;
			sysMsg.arg1 = EAddConvState.SUCCESS.ordinal();
			handler.sendMessage(sysMsg);
		} else {
			final ConversationResps.Conversation newConv = new ConversationResps.Conversation();
			newConv.id = cid;
			sysMsg.obj = newConv;
			ConversationReqs.Get reqs = new ConversationReqs.Get();
			reqs.conv_id_array.add(cid);
			CloudApi.sendReq(reqs, new BaseListener() {
				@Override
				public ErrorCode OnRespData(JsonResponse jsonResponse) {
					// The reply is read as a JSON array whose first element is the conversation.
					// If mObjData is not an array, nothing is parsed and the response's own error
					// code decides the outcome.
					if (jsonResponse.mObjData instanceof JSONArray) {
						JSONObject obj = JSONUtils.getJSONObject((JSONArray) jsonResponse.mObjData, 0, null);
						if (obj == null) {
							return ErrorCode.DEFAULT_FAILED;
						}
						newConv.parseJSON(obj);
						if (!TextUtils.isEmpty(newConv.title)) {
							newConv.has_title = true;
						}
						ConversationMgr.add(newConv);
						// Unlike addConversation, the message-loading thread starts here, before
						// onSuccess tells the Handler.
						CloudDataApi.ConvMessageThread runnable = new CloudDataApi.ConvMessageThread(1);
						runnable.start(newConv);
					}
					return jsonResponse.mErrorCode;
				}

				@Override
				public void onSuccess() {
					super.onSuccess();
					sysMsg.arg1 = EAddConvState.SUCCESS.ordinal();
					handler.sendMessage(sysMsg);
				}

				@Override
				public void onFailed(ErrorCode errorCode) {
					super.onFailed(errorCode);
					sysMsg.arg1 = EAddConvState.FAILER.ordinal();
					sysMsg.arg2 = errorCode.code;
					handler.sendMessage(sysMsg);
				}
			});
		}
	}

	public static void sendMessage(String uid, final ConversationResps.Message msg, Handler handler) {
		ConversationResps.Conversation conv = ConversationMgr.getByUid(uid);
		// With no cached conversation for uid, cid is null and the send request goes out with a
		// null conv_id.
		Long cid = conv == null ? null : conv.id;
		sendMessage(cid, msg, handler);
	}

	/**
	 * Sends msg with the current user as sender and reports with what = SEND_MSG. msg itself is
	 * changed: on success it is refreshed from the reply, cached in ConvMsgMgr and marked SUCCESS;
	 * on failure it is marked FAILER.
	 */
	public static void sendMessage(Long cid, final ConversationResps.Message msg, final Handler handler) {
		final ConversationReqs.SendMessage req = new ConversationReqs.SendMessage();
		req.conv_id = cid;
		req.type = msg.type;
		req.content = msg.content;
		req.sender = User.getUserId();
		// order is copied only when positive; zero or negative leaves the request's own value.
		if (msg.order > 0) {
			req.order = msg.order;
		}

		final Message sysMsg = new Message();
		sysMsg.what = EChatAction.SEND_MSG.ordinal();
		sysMsg.arg1 = ELocalState.SENDING.ordinal();
		CloudApi.sendReq(req, new BaseListener() {
			@Override
			public ErrorCode OnRespData(JsonResponse jsonResponse) {
				super.OnRespData(jsonResponse);
				// A failed response returns its own error code, which leads to onFailed, and msg
				// is neither parsed nor cached.
				if (!jsonResponse.isSuccess()) {
					return jsonResponse.mErrorCode;
				}
				// The reply is parsed into msg before caching, and the last-active update uses
				// msg.cid as it stands after parsing.
				msg.parseJSON((JSONObject) jsonResponse.mObjData);
				ConvMsgMgr.add(msg);
				ConversationMgr.updateLastActive(msg.cid);
				return ErrorCode.DEFAULT_OK;
			}

			@Override
			public void onSuccess() {
				super.onSuccess();
				// msg.state and arg1 get the same ordinal, so the Handler and any row rendering
				// msg see the same state.
				msg.state = ELocalState.SUCCESS.ordinal();
				sysMsg.arg1 = msg.state;
				sysMsg.obj = msg;
				handler.sendMessage(sysMsg);
			}

			@Override
			public void onFailed(ErrorCode errorCode) {
				super.onFailed(errorCode);
				msg.state = ELocalState.FAILER.ordinal();
				sysMsg.arg1 = msg.state;
				sysMsg.arg2 = errorCode.code;
				handler.sendMessage(sysMsg);
			}
		});
	}

	public enum EListMsgState {
		SUCCESS, NODATA, FAILER, DROP
	}

	/**
	 * Synchronous read from the message cache, bounded by the request's id range and count. A null
	 * or empty result reports error -102; otherwise processMsgList runs before onSuccess.
	 */
	public static void listMessage(final ConversationReqs.ListMessage req, final ChatActivity.ChatMsgListener listener) {
		List<ConversationResps.Message> msgs = ConvMsgMgr.list(req.conv_id, req.min_msgid, req.max_msgid, req.count);
		if (msgs == null || msgs.size() < 1) {
			listener.onFailed(new ErrorCode(-102, "no data"));
		} else {
			listener.processMsgList(msgs);
			listener.onSuccess();
		}
	}

	/**
	 * Same as listMessage, but the cache query runs in doInBackground and the listener is called
	 * from onPostExecute on the main thread.
	 */
	public static void listMessageAsync(final ConversationReqs.ListMessage req, final ChatActivity.ChatMsgListener listener) {
		AsyncTask<Void, Void, List<ConversationResps.Message>> task = new AsyncTask<Void, Void, List<ConversationResps.Message>>() {
			@Override
			protected List<ConversationResps.Message> doInBackground(Void... params) {
				return ConvMsgMgr.list(req.conv_id, req.min_msgid, req.max_msgid, req.count);
			}

			@Override
			protected void onPostExecute(List<ConversationResps.Message> msgs) {
				if (msgs == null || msgs.size() < 1) {
					listener.onFailed(new ErrorCode(-102, "no data"));
				} else {
					listener.processMsgList(msgs);
					listener.onSuccess();
				}
			}
		};
		// executeOnExecutor exists from API 11; the thread pool lets this load run alongside other
		// AsyncTasks instead of queuing behind them.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Reads all cached members of req.conv_id with no other filter, and reports as listMessage
	 * does.
	 */
	public static void listMember(final ConversationReqs.ListMember req, final ChatInfoActivity.ChatMemberListener listener) {
		List<ConversationResps.Member> members = ConvMemberMgr.list(req.conv_id, null, null, null);
		if (members == null || members.size() < 1) {
			listener.onFailed(new ErrorCode(-102, "no data"));
		} else {
			listener.processMemberList(members);
			listener.onSuccess();
		}
	}

	public static void listMemberAsync(final ConversationReqs.ListMember req, final ChatInfoActivity.ChatMemberListener listener) {
		AsyncTask<Void, Void, List<ConversationResps.Member>> task = new AsyncTask<Void, Void, List<ConversationResps.Member>>() {
			@Override
			protected List<ConversationResps.Member> doInBackground(Void... params) {
				return ConvMemberMgr.list(req.conv_id, null, null, null);
			}

			@Override
			protected void onPostExecute(List<ConversationResps.Member> members) {
				if (members == null || members.size() < 1) {
					listener.onFailed(new ErrorCode(-102, "no data"));
				} else {
					listener.processMemberList(members);
					listener.onSuccess();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Ordinals go into Message.what, so reordering these changes the values handlers compare
	 * against.
	 */
	public enum EChatAction {
		SEND_MSG, ADD_CONVERSATION, GET_CONVERSATION, LIST_MSG
	}

	/**
	 * DRAFT and SENDING are the similar
	 */
	public enum ELocalState {
		SUCCESS, DRAFT, SENDING, FAILER, DROP, DELETE, SIZE;
		/**
		 * Null, negative and values above SIZE's ordinal map to SUCCESS: toEnum(3) gives FAILER,
		 * toEnum(6) gives SIZE and toEnum(7) gives SUCCESS.
		 */
		public static ELocalState toEnum(Integer value) {
			if (value == null || value < 0 || value > SIZE.ordinal()) {
				return SUCCESS;
			} else {
				return ELocalState.values()[value];
			}
		}

		/**
		 * An overload, not an override of Object.equals: it compares ordinals and is false for
		 * null.
		 */
		public boolean equals(ELocalState other) {
			if (other != null && other.ordinal() == this.ordinal()) {
				return true;
			}
			return false;
		}

		/**
		 * The integer goes through toEnum first, so a null or out-of-range value compares equal to
		 * SUCCESS.
		 */
		public boolean equals(Integer other) {
			return equals(toEnum(other));
		}
	}

	public enum EAddConvState {
		SUCCESS, FAILER, DROP
	}
}
