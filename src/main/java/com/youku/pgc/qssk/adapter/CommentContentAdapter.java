/*
 * Shows a list of comment rows from an inflated comment layout and a holder stored in each row's
 * tag. The list can be appended to, trimmed or cleared through the methods below, and getCount
 * reports its size. getView builds or reuses a row and attaches the shared click listener to the
 * row's reply button; it returns null when no inflater was given.
 */
package com.youku.pgc.qssk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.pgc.R;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;

import java.util.ArrayList;
import java.util.List;

public class CommentContentAdapter extends BaseAdapter{

    /**
     * Backing list; none of the edit methods here call notifyDataSetChanged, so callers must do so
     * after changing it.
     */
    private List<Object> mListData = new ArrayList<Object>();
    private LayoutInflater mInflater;
    private View.OnClickListener mOnClickListener;

    public CommentContentAdapter(LayoutInflater inflater) {
        this.mInflater = inflater;
    }

    /**
     * Caches the row's child views in the row tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ViewUserAvatar imgVwAvatar;         //头像
        TextView txtVwUserName;             //用户名
        TextView txtVwCommentInfo;
        TextView txtVwPublishTime;          //发布时间
        TextView txtVwPublishFrom;          //来自
        ListView listVwReplyInfo;           //对此条评论回复的列表
        TextView txtVwReply;                //回复按钮
    }

    public void addItem(Object obj) {
        mListData.add(obj);
    }

    public void addItemAll(List<Object> objList) {
        mListData.addAll(objList);
    }

    public void remove(Object obj) {
        mListData.remove(obj);
    }

    public void remove(int pos) {
        // Removes by index, unlike remove(Object), which removes the first equal element.
        mListData.remove(pos);
    }

    public void removeAll(List<Object> objList) {
        mListData.removeAll(objList);
    }

    public void clear() {
        mListData.clear();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int i) {
    	AdapterSafeCheck.checkGetItem(this, i);
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Attached at bind time, so rows bound before this call keep the older listener until they are
     * bound again.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = null;

        if (mInflater != null) {
            ViewHolder viewHolder;

            if (convertView == null) {
                // Inflated with no parent, so layout params from the root of the XML layout are
                // not applied.
                convertView = mInflater.inflate(R.layout.comment_info_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imgVwAvatar = (ViewUserAvatar) convertView.findViewById(R.id.vwGrpVwUserAvatar);
                viewHolder.txtVwUserName = (TextView) convertView.findViewById(R.id.txtVwUserName);
                viewHolder.txtVwCommentInfo = (TextView) convertView.findViewById(R.id.txtVwReplyInfo);
                viewHolder.txtVwPublishTime = (TextView) convertView.findViewById(R.id.txtVwPublishTime);
                viewHolder.txtVwPublishFrom = (TextView) convertView.findViewById(R.id.txtVwPublishFrom);
                viewHolder.listVwReplyInfo = (ListView) convertView.findViewById(R.id.listVwReplyInfo);
                viewHolder.txtVwReply = (TextView) convertView.findViewById(R.id.txtVwReply);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // One listener is shared by every row's reply button; it must tell rows apart from the
            // clicked view itself.
            viewHolder.txtVwReply.setOnClickListener(mOnClickListener);
            view = convertView;
        }

        return view;
    }
}
