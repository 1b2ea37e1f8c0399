/*
 * Turns content items into Intents for detail, user, subject, comment-reply or search screens and
 * starts them from the given activity. The items can be response objects, search results, CMS JSON
 * items or message ids. makeIntentFromResp dispatches on the object's runtime type to the private
 * and protected builders, and the jumpDetail overloads wrap it or parse JSON first. The static
 * context set by setContext is shared state: the CMS JSON jumpDetail opens content details with
 * it, and setViewedTitleVwColor reads colors through it. setViewedTitleVwColor also keeps a per-id
 * viewed record in the cache and tints titles by it. formatStatNumber and the item-type checks are
 * standalone helpers.
 */
package com.youku.pgc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudapi.community.favorite.FavoriteResps;
import com.youku.pgc.cloudapi.community.notice.NoticeResps;
import com.youku.pgc.qssk.activity.CommentReplyActivity;
import com.youku.pgc.qssk.activity.ContentDetailActivity;
import com.youku.pgc.qssk.activity.SearchResultActivity;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.chat.SubjectHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentTextUtils {
	
	private static final String TAG = "ContentTextUtils";
	
	/**
	 * setViewedTitleVwColor calls getResources on this, which throws NullPointerException if
	 * setContext was never called.
	 */
	protected static Context mContext;
	public static void setContext(Context context) {
		mContext = context;
	}
	
	public static void setTxtVwText(String data, TextView view) {
		view.setText(data);
	}
	
	public static void appendTxtVwText(String data, TextView view) {
		view.append(data);
	}
	
	/**
	 * Mutable holder that lets makeIntentFromResp report the id of the item alongside the Intent
	 * it returns.
	 */
	public static class StringObj {
		public String id;
	}
	
	/**
	 * Returns the id of the message or comment behind obj, or null for other types, whether or not
	 * an activity was started.
	 */
	public static String jumpDetail(final Activity activity, BaseRespObj obj) {
		
		if (obj ==  null) return null;
		
		final StringObj id = new StringObj();
		Intent intent = makeIntentFromResp(activity, obj, id);
		if (null != intent) {
			activity.startActivity(intent);
		}
		
		return id.id;
	}
	
	public static void jumpDetail(final Activity activity, CommunityDefine.SearchResult result) {
		if (result == null) return;
		
		Intent intent = null;
		// Each search result carries a category code and raw JSON; the matching branch parses that
		// JSON into the right object before building the intent.
		if (result.category == CommunityDefine.ESearchCategory.USER.code) {
			CommunityDefine.UserBaseInfo user_info = new CommunityDefine.UserBaseInfo();
			intent = makeUserHomeIntent(activity, user_info.parseJSON(result.obj));
		} else if (result.category == CommunityDefine.ESearchCategory.MESSAGE.code) {
			CommunityResps.Message message = new CommunityResps.Message();
			intent = makeMessageIntent(activity, message.parseJSON(result.obj));
		} else if (result.category == CommunityDefine.ESearchCategory.SUBJECT.code) {
			ConversationResps.Conversation conversation = new ConversationResps.Conversation();
			intent = makeSubjectIntent(activity, conversation.parseJSON(result.obj));
		} else {
			Log.e(TAG, "onItemClick unknow BaseRespObj item");
		}
		if (intent != null) {
			activity.startActivity(intent);
		}
	}	
	
	public static void jumpDetail(final Activity context, final JSONObject json) {
		// A missing "type" reads as 0, which selects the first ECmsItemType constant.
		int type = JSONUtils.getInt(json, "type", 0);
		
		if (type < 0 || type >= CommunityDefine.ECmsItemType.values().length) {
			return;
		}
		
		// The number is used as an ordinal, so it must follow the declaration order of
		// ECmsItemType.
		CommunityDefine.ECmsItemType itemType = CommunityDefine.ECmsItemType.values()[type];
		JSONObject data = JSONUtils.getJSONObject(json, "mu_data", null);
		switch(itemType) {
		case ITEM_ARTICLE:
			// Articles drop their "text" field and then fall through to the video and photo case,
			// opening the same detail screen without the body.
			if (data != null) {
				data.remove("text");
			}
		case ITEM_VIDEO:
		case ITEM_PHOTO:
			// Opened with the static mContext rather than the activity argument.
			ContentDetailActivity.openActivity(mContext, data);
			break;
		case ITEM_USER:
		case ITEM_VUSER:
			CommunityDefine.UserBaseInfo uinfo = new CommunityDefine.UserBaseInfo().parseJSON(data);
			UserHomeActivity.startMe(context, uinfo);
			break;
		case ITEM_SUBJECT:
			// A missing id opens subject 0.
			SubjectHomeActivity.startMe(context, JSONUtils.getLong(data, "id", 0L), true);
			break;
		}
	}
	
	
	/**
	 * Nothing writes into the holder, so this always returns null.
	 */
	public static String jumpSearch(final Activity activity, int cat, String key) {
		
		final StringObj id = new StringObj();
		Intent intent = makeIntentForSearch(activity, cat, key);
		if (null != intent) {
			activity.startActivity(intent);
		}
		
		return id.id;
	}
	
	public static Intent makeIntentForSearch(final Context context, int cat, String key) {
		Intent intent = new Intent(context, SearchResultActivity.class);
		intent.putExtra(SearchResultActivity.EXTRA_KEYWORD, key);
		intent.putExtra(SearchResultActivity.EXTRA_CATEGORY, cat);
		return intent;
	}
	
	public static void jumpDetail(final Activity context, String msgID) {
		ContentDetailActivity.openActivity(context, msgID);
	}
	
	public static Intent makeIntentFromResp(Context context, BaseRespObj obj) {
		return makeIntentFromResp(context, obj, null);
	}
	
	/**
	 * The id holder is optional; when present it receives the message or comment id.
	 */
	public static Intent makeIntentFromResp(Context context, BaseRespObj obj, StringObj id) {
		Intent intent = null;
		if (obj instanceof CommunityResps.Message) {
			
			if (id != null) {
				id.id = ((CommunityResps.Message) obj).id;
			}
			
			// Only when a holder is passed is a message with an empty id refused; the two-argument
			// overload builds the intent without this check.
			if (id != null && TextUtils.isEmpty(id.id)) {
				intent = null;
			} else {
				intent = makeMessageIntent(context, (CommunityResps.Message) obj);
			}
		} else if (obj instanceof FavoriteResps.FavoriteResp) {	
			// Favorites recurse on their wrapped content, so the intent and the id come from the
			// inner object.
			intent =makeIntentFromResp(context, ((FavoriteResps.FavoriteResp) obj).content, id);
		} else if (obj instanceof CommunityDefine.Comment) {
			
			if (id != null) {	
				id.id = ((CommunityDefine.Comment) obj).comment_id;
			}	
			
			intent = makeCommentIntent(context, (CommunityDefine.Comment) obj);
		} else if (obj instanceof EmptyRespObj) {
			// nothing to open
		} else if (obj instanceof CommunityDefine.UserBaseInfo) {
			// These branches return at once and never fill the id holder.
			return makeUserHomeIntent(context, (CommunityDefine.UserBaseInfo) obj);
		} else if (obj instanceof NoticeResps.NoticeHistoryResp) {
			return makeNoticeIntent(context, (NoticeResps.NoticeHistoryResp)obj);
		} else if (obj instanceof ConversationResps.Conversation) {
			return makeSubjectIntent(context, (ConversationResps.Conversation)obj);
		} else if (obj instanceof ConversationResps.Message) {
			// nothing to open
		} else {
			Log.e(TAG, "onItemClick unknow BaseRespObj item");
		}
		return intent; 
	}
	
	private static Intent makeSubjectIntent(Context context, ConversationResps.Conversation obj) {
		// Casts context to Activity, so a non-Activity context throws ClassCastException.
		return obj != null ? SubjectHomeActivity.makeIntent((Activity)context, obj.id, true) : null;
	};
	
	protected static Intent makeNoticeIntent(Context activity, NoticeResps.NoticeHistoryResp data) {
		if (data != null) {
			// Follow notices open the follower's home page. Other notices open their target
			// message or comment, and any other target gives null.
			if (data.type == CommunityDefine.ENoticeType.NOTICE_FOLLOW) {
				return data.user_info != null ? makeUserHomeIntent(activity, data.user_info) : null;
			} else {
				if (data.target_object instanceof CommunityResps.Message) {
					return makeMessageIntent(activity, (CommunityResps.Message)data.target_object);
				} else if (data.target_object instanceof CommunityDefine.Comment) {
					return makeCommentIntent(activity, (CommunityDefine.Comment)data.target_object);
				}
			}
		}
		return null;
	}
	
	private static Intent makeUserHomeIntent(Context activity, CommunityDefine.UserBaseInfo user_info) {
		return user_info != null ? UserHomeActivity.makeIntent((Activity)activity, user_info) : null;
	}
	
	protected static Intent makeMessageIntent(Context activity, CommunityResps.Message data) {
		Intent intent = null;
		// Deleted messages produce no intent.
		if (data.isDelete()) {
			
		} else {
			JSONObject obj = data.toJSON();
			switch(data.type) {
			// Articles drop "text" and fall through to the shared detail intent, as in the JSON
			// jumpDetail.
			case TYPE_ARTICLE:
				if (obj != null) {
					obj.remove("text");
				}
			case TYPE_VIDEO:
			case TYPE_PHOTO:
			case TYPE_TEXT:
			case TYPE_SUBJECT:
				intent = ContentDetailActivity.getIntent(activity, obj);
				break;
			default:
				Log.i(TAG, "onItemClick unknow Message item");
			}
		}
		return intent;
	}
	
	protected static Intent makeCommentIntent(Context activity, CommunityDefine.Comment data) {
		Intent intent = null;
		if (data.isDelete()) {
			
		} else {
			intent = new Intent(activity, CommentReplyActivity.class);
			// The comment travels as its toString form under the "commentInfo" extra.
			intent.putExtra("commentInfo", data.toString());
		}
		return intent;
	}
	
	public static boolean isVideoItem(JSONObject jsonObject) {
		// Same ordinal lookup as jumpDetail, with a missing type defaulting to 0.
		int type = JSONUtils.getInt(jsonObject, "type", 0);
		// An out-of-range type is not a video item.
		if (type < 0 || type >= CommunityDefine.ECmsItemType.values().length) {
			return false;
		}
		CommunityDefine.ECmsItemType itemType = CommunityDefine.ECmsItemType.values()[type];
		
		return CommunityDefine.ECmsItemType.ITEM_VIDEO == itemType;
	}
	
	public static boolean isTeletextItem(JSONObject jsonObject) {
		int type = JSONUtils.getInt(jsonObject, "type", 0);
		if (type < 0 || type >= CommunityDefine.ECmsItemType.values().length) {
			return false;
		}
		CommunityDefine.ECmsItemType itemType = CommunityDefine.ECmsItemType.values()[type];
		
		// The "teletext" check is true only for ITEM_PHOTO.
		return CommunityDefine.ECmsItemType.ITEM_PHOTO == itemType;
	}
	
	/**
	 * Null or negative counts give "0", and counts below 10000 are printed as is. Larger counts
	 * use integer division before round, so they are truncated to one decimal. For example, 19999
	 * gives 19, then 1.9, then "1.9万"; 23456789 gives 234, then "23.4百万"; 150000000 gives 15, then
	 * "1.5亿".
	 */
	public static String formatStatNumber(Integer num) {
		String nums = "0";
		if (null == num) {
			nums = "0";
		} else if (num < 0) {
			nums = "0";
		} else if (num < 10000) {
			nums = num + "";
		} else if (num < 10000000) {
			nums = Math.round(num/1000) / 10f + "万";
		} else if (num < 100000000) {
			nums = Math.round(num/100000) / 10f + "百万";
		} else {
			nums = Math.round(num/10000000) / 10f + "亿";
		}
		return nums;
	}
	
	/**
	 * 设置内容是否被浏览过，如果被浏览过设置为浅色
	 * @param id message id
	 * @param add if true: add record in cache, otherwise read the record
	 * @param textViews set text color of textViews by record
	 */
	public static void setViewedTitleVwColor(String id, boolean add, final TextView...textViews) {
		if (textViews == null || textViews.length == 0) {
			return;
		}
		
		// With add, each title turns to the viewed color after 500 ms, whatever the cache steps
		// below do.
		if (add) {
			for (final TextView textView : textViews) {
				if (textView != null) {
					textView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (textView != null) {
								textView.setTextColor(mContext.getResources().getColor(R.color.text_title_viewed));
							}
						}
					}, 500);
				}
			}
		}
		
		// An empty id resets titles to the normal color. If add is also set, the delayed task
		// still turns them to the viewed color afterwards.
		if (TextUtils.isEmpty(id)) {
			for (TextView textView : textViews) {
				if (textView != null) {
					textView.setTextColor(mContext.getResources().getColor(R.color.text_title));
				}
			}
		} else {
			JSONObject record = CacheMgr.get(ECacheList.MESSAGE_VIEW_RECORD, JSONObject.class);
			// With no cached record object, nothing is stored or read, and colors are left as they
			// are apart from the delayed task.
			if (record == null) {
				return;
			}
			
			if (add) {
				try {
					record.put(id, Boolean.valueOf(true));
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// The updated record is written back so later reads see this id as viewed.
				CacheMgr.put(ECacheList.MESSAGE_VIEW_RECORD, record);
			} else {
				// An id absent from the record reads as false and gets the normal title color.
				boolean ret = JSONUtils.getBoolean(record, id, false);
				if (ret) {
					for (TextView textView : textViews) {
						if (textView != null) {
							textView.setTextColor(mContext.getResources().getColor(R.color.text_title_viewed));
						}
					}
				} else {
					for (TextView textView : textViews) {
						if (textView != null) {
							textView.setTextColor(mContext.getResources().getColor(R.color.text_title));
						}
					}
				}
			}
		}
	}
}
