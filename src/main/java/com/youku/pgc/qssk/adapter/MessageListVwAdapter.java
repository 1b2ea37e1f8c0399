/*
 * Drives the message center list from a caller-supplied list of MessageListItem entries rather
 * than a data source, with ListVwBaseAdapter doing inflation and binding. A row's view type is its
 * item's type ordinal, and findLayoutId maps the same type to a layout when a row is first
 * created. initNoticeUI ties six notice kinds (letters, comments, replies, follows, likes and
 * system messages) to their counters on each bind.
 */
package com.youku.pgc.qssk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;

import java.util.ArrayList;

@TargetApi(11)
public class MessageListVwAdapter extends ListVwBaseAdapter {

    private final String TAG = "MessageListVwAdapter";

    /**
     * Kept by reference from the constructor, so edits by the caller reach the adapter; a null
     * list reads as empty through getCount.
     */
    ArrayList<CmsResps.MessageListItem> mListData = null;

    /**
     * 构造器
     */
    public MessageListVwAdapter(Context context, ArrayList<CmsResps.MessageListItem> data, View.OnClickListener linst) {
        super(context, linst);
        mListData = data;
    }

    @Override
    public int getCount() {
        return (mListData == null) ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        AdapterSafeCheck.checkGetItem(this, position);
        // With a null list this returns null, but getCount is then 0, so no position is requested.
        return (mListData == null) ? null : mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type ordinal must stay below MAX.ordinal(), the value of getViewTypeCount; with MAX
        // at ordinal 9, for example, types 0 to 8 are valid.
        int viewType = (mListData == null) ? 0 : mListData.get(position).type.ordinal();
        AdapterSafeCheck.checkGetItemViewType(this, position, viewType);
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return CommunityDefine.EMessageType.MAX.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected void initNoticeUI(ViewGroup viewGroup) {
        // Runs for every ViewGroup row, so each row is searched for all six ids and gets a null
        // view for any id its layout lacks.
        NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME_MSG_LETTER, null, (TextView)viewGroup.findViewById(R.id.ttVwNoticeLetters));
        NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME_MSG_COMMENT, null, (TextView)viewGroup.findViewById(R.id.ttVwNoticeComment));
        NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME_MSG_REPLY, null, (TextView)viewGroup.findViewById(R.id.ttVwNoticeReply));
        NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME_MSG_FOLLOW, null, (TextView)viewGroup.findViewById(R.id.ttVwNoticeFollow));
        NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME_MSG_LIKE, null, (TextView)viewGroup.findViewById(R.id.ttVwNoticeLike));
        NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME_MSG_SYSTEM, null, (TextView)viewGroup.findViewById(R.id.ttVwNoticeSystem));

    }

    @Override
    protected int findLayoutId(Object data, int type) {
        // Non-MessageListItem data and any type without a case below fall back to item_me_access;
        // MSG_DIVIDER_AREA reuses divider_area_publish.
        int id = R.layout.item_me_access;
        if (data instanceof CmsResps.MessageListItem) {
            switch (((CmsResps.MessageListItem) data).type) {
                case MSG_LETTER:
                    id = R.layout.item_message_letter;
                    break;
                case MSG_COMMENT:
                    id = R.layout.item_message_comment;
                    break;
                case MSG_REPLAY:
                    id = R.layout.item_message_replay;
                    break;
                case MSG_FOLLOW:
                    id = R.layout.item_message_follow;
                    break;
                case MSG_SYSTEM:
                    id = R.layout.item_message_system;
                    break;
                case MSG_DIVIDER_LINE:
                    id = R.layout.divider_item;
                    break;
                case MSG_DIVIDER_AREA:
                    id = R.layout.divider_area_publish;
                    break;
                case MSG_LIKE:
                    id = R.layout.item_message_like;
                    break;
                default:

                    break;
            }
        }
        return id;
    }
}
