/*
 * Feeds comment reply rows into a plain LinearLayout instead of a ListView. Callers change mData
 * through addList, remove or clear, which refresh nothing, and then call notifyDataSetChanged;
 * that walks every position, asks getView for the row and reconciles it with the layout's child at
 * the same index. getView keeps one CommentReplyItemView per position in mViewCache and ignores
 * the passed view, so a position keeps its view object across refreshes.
 */
package com.youku.pgc.qssk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.pgc.qssk.view.content.comment.CommentReplyItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinearLayoutAdapter extends BaseAdapter {

    private List<Object> mData;
    private Context mContext;
    private LinearLayout mLinearLayout;
    /**
     * Entries are never removed, not even by clear, so a position reuses its view whenever it
     * reappears.
     */
    private HashMap<Integer,View> mViewCache=new HashMap<>();

    public LinearLayoutAdapter(Context context) {
        this.mContext = context;
        mData = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        AdapterSafeCheck.checkGetItem(this, position);
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addList(List<Object> mList){
        mData.addAll(mList);
    }

    public void remove(List<Object> mList){
        // removeAll drops every element equal to one in mList, duplicates included.
        mData.removeAll(mList);
    }

    public void clear(){
        mData.clear();
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {
        View v=mViewCache.get(position);
        if (!(v instanceof CommentReplyItemView)){//判断有否缓存好的view,有则直接调用否则新建view再加入缓存
            v=new CommentReplyItemView(mContext);
        }
        ((CommentReplyItemView) v).updateData(getItem(position));
        mViewCache.put(position,v);
        return v;
    }
    public void bindLinearLayout(LinearLayout LL) {
        mLinearLayout = LL;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (mLinearLayout != null) {
            int count = getCount();
            int i;
            for (i = 0; i < count; ++i) {
                // Null once i passes the current child count, so the equality check below fails.
                View oldView = mLinearLayout.getChildAt(i);
                View newView = getView(i, oldView, null);
                if (newView.equals(oldView)) {
                    mLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                } else {
                    mLinearLayout.removeView(oldView);
                    mLinearLayout.addView(newView, i);
                }
            }
            // Leftover children past count are hidden, not removed: if the list shrinks from 5
            // items to 3, children 3 and 4 become GONE, and a later refresh with 4 items finds the
            // cached view for position 3 already there and makes it VISIBLE again.
            for (; i < mLinearLayout.getChildCount(); ++i) {
                mLinearLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }
}
