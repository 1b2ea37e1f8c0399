/*
 * Adapts a conversation's message list for a chat ListView and picks one of three row views per
 * message. A message is a notify row, a row for the signed-in user, or a row for others. When the
 * conversation says the user is no longer in it, getCount and getItem add one synthetic message
 * after the real ones. initMessage builds that message again whenever the conversation changes.
 * getView marks whether each message shows its time, compared with the message before it.
 */
package com.youku.pgc.qssk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.chat.ChatUtils;
import com.youku.pgc.qssk.chat.ItemChatNotify;
import com.youku.pgc.qssk.chat.ItemChatOther;
import com.youku.pgc.qssk.chat.ItemChatSelf;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ContentTextUtils;

import java.util.List;

import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {
	
	/**
	 * Ordinals double as view-type ids for getItemViewType; SIZE is not a row type but the type
	 * count.
	 */
	private enum EChatViewType{
		MYSELF,
		OTHER,
		NOTIFY,
		SIZE;
		public static EChatViewType toEnum(final int code){
			// Codes 0 to 3 map to their constant; anything else maps to SIZE, which getView
			// handles by creating no new view.
			return (
					(code >= 0 && code <= SIZE.ordinal()) ?
					values()[code] : 
					SIZE
					);
		}
	}
	
	private Context mContext;
	private List<ConversationResps.Message> lists;
	private ConversationResps.Conversation conv;
	/**
	 * Synthetic trailing message; id Long.MAX_VALUE and type INNER_DEL mark it, and its time is
	 * the conversation's all_active_time.
	 */
	private ConversationResps.Message message;

	public ChatAdapter(Context context, List<ConversationResps.Message> lists) {
		this(context, null, lists);
	}
	
	public ChatAdapter(Context context, ConversationResps.Conversation conv, List<ConversationResps.Message> lists) {
		mContext = context;
		this.lists = lists;
		this.conv = conv;
		initMessage();
	}
	
	public void setConversation(ConversationResps.Conversation conv){
		this.conv = conv;
		initMessage();
	}
	
	private void initMessage(){// 构造一个特殊消息来显示
		// 此处可使用pool管理
		message = new ConversationResps.Message().parseJSON(new JSONObject());
		// Without a conversation the message stays the blank one parsed from an empty JSON object.
		if (null != conv){
			message.cid = conv.id;
			message.create_time = conv.all_active_time;
			message.id = Long.MAX_VALUE;
			message.type = ConversationDefine.EMessageType.INNER_DEL;
		}
	}

	@Override
	public int getCount() {
		// One extra row when the user is no longer in the conversation: 5 messages give a count of
		// 6.
		int count = ((null != conv && ConversationDefine.EStatus.USER_NOT_IN.equals(conv.status))
				? 1
				: 0);
		return count + lists.size();
	}

    @Override
	public Object getItem(int position) {
        AdapterSafeCheck.checkGetItem(this, position);
		// Position lists.size() exists only in that case and returns the synthetic message, so
		// position 5 of 6 is it.
		return ((null != conv && ConversationDefine.EStatus.USER_NOT_IN.equals(conv.status) && position == lists.size())
				? message
						: lists.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public int getItemViewType(int position){
        ConversationResps.Message entity = (ConversationResps.Message)getItem(position);
        String uuid = entity.uid;
        // Notify messages win first; otherwise the sender's uid is compared with the signed-in
        // user id.
        final int ordinal = 
        		(entity.isNotify() 
        				? EChatViewType.NOTIFY.ordinal()
        				: (uuid.equals(User.getUserId()) 
        						? EChatViewType.MYSELF.ordinal()
        						: EChatViewType.OTHER.ordinal()));
    	AdapterSafeCheck.checkGetItemViewType(this, position, ordinal);
        return ordinal;
    }
	
	@Override
    public int getViewTypeCount(){
        // Returns 3, the ordinal of SIZE, matching the three real row types.
        return EChatViewType.SIZE.ordinal();
    }
	
	 public void setTextVwText(TextView textVwText, String text) {
	        if (!TextUtils.isEmpty(text)) {
	            textVwText.setVisibility(View.VISIBLE);
	            ContentTextUtils.setTxtVwText(text, textVwText);
	        } else {
	            textVwText.setVisibility(View.GONE);
	        }
	    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConversationResps.Message message = (ConversationResps.Message) this.getItem(position);
		if(null != message){
			// For the synthetic row at lists.size(), position - 1 is the last real message.
			ConversationResps.Message preMessage = position < 1 ? null : lists.get(position - 1);
			// The first row always shows its time; later rows let ChatUtils.isShowTime decide from
			// the two create times.
			message.dispTime = (null == preMessage || ChatUtils.isShowTime(message.create_time, preMessage.create_time));
			
			final int viewType = this.getItemViewType(position);
			// Views are built only when none is recycled; ListView recycles within the same view
			// type, so a reused view matches the row class.
			if(null == convertView){
				switch (EChatViewType.toEnum(viewType)) {
	                case MYSELF:
	                    convertView = new ItemChatSelf(mContext);
	                    break;
	                case OTHER:
	                    convertView = new ItemChatOther(mContext);
	                    break;
	                case NOTIFY:
	                    convertView = new ItemChatNotify(mContext);
	                    break;
			     default:
					break;
				}
			}
			if(convertView instanceof BaseView){
				BaseView baseView = (BaseView) convertView;
				baseView.updateData(message);
			}
		}
		return convertView;
	}

}
