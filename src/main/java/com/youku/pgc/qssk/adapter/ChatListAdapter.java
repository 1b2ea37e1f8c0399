/*
 * Builds list rows for conversations, using one of two row layouts depending on whether the list
 * is a subject list. Conversation items get a subject row or a ChatItemConversation that carries
 * the notice flag. Other items get an empty inflated layout or a blank conversation row. Rows that
 * are BaseView instances are then filled by updateData with the item.
 */
package com.youku.pgc.qssk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.framework.base.BaseView;
import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.tpl.ChatItemConversation;
import com.youku.pgc.qssk.tpl.ItemViewSubjectConv;

//对应的view { ChatItemConversation.java }
public class ChatListAdapter extends BaseAdapter {

    private boolean isNeedNotice = false;
    private static final String TAG = ChatListAdapter.class.getSimpleName();
    Context context;
    private LayoutInflater inflater;
    private boolean isSubject = false;

    public ChatListAdapter(Context context, BaseDataSource dataSource) {
        super(context, dataSource);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Chaining setter; the flag is read only when a conversation row is created, so rows built
     * earlier keep the old value.
     */
    public ChatListAdapter setIsNeedNotice(boolean isNeedNotice) {
        this.isNeedNotice = isNeedNotice;
        return this;
    }

    /**
     * Chooses the row kind at creation time; set it before the list first draws rows.
     */
    public ChatListAdapter setIsSubject(boolean isSubject) {
        this.isSubject = isSubject;
        return this;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);
        if (convertView == null) {
            if (obj instanceof ConversationResps.Conversation) {
                if (isSubject) {
                    convertView = new ItemViewSubjectConv(context);
                } else {
                    convertView = new ChatItemConversation(context, (ConversationResps.Conversation) obj).setIsNeedNotice(isNeedNotice);
                }
                Log.d(TAG, "instance a new convertView");
            } else {
                if (isSubject) {
                    // The empty layout is not a BaseView, so the update step below skips it.
                    convertView = inflater.inflate(R.layout.item_common_empty, null);
                } else {
                    convertView = new ChatItemConversation(context, null);
                }
            }
        }
        // Only BaseView rows are bound; recycled rows are refilled with the new item each time.
        if (convertView instanceof BaseView) {
            ((BaseView) convertView).updateData(obj);
        }
        if (convertView == null) {
            Log.e(TAG, "convertView is null");
        }
        return convertView;
    }
}
