/*
 * Binds comment rows for a list: getView creates an item view only when none is recycled, and
 * gives each new view the owning comment list view through initReplyEnvironment. It then hands
 * every view its position plus a per-position map from mCacheObject, and finally binds the item
 * through updateData. The map for a position is created on first display and kept for the
 * adapter's lifetime, so anything an item view stores there outlives recycling of the view itself.
 */
package com.youku.pgc.qssk.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.youku.framework.base.BaseView;
import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.framework.utils.Log;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.qssk.view.JsonInflater;
import com.youku.pgc.qssk.view.comment.BaseCommentItemView;
import com.youku.pgc.qssk.view.comment.BaseCommentListView;
import com.youku.pgc.qssk.view.comment.CommentItemView;

import java.util.HashMap;

public class CommentListAdapter extends BaseAdapter{
    private static final String TAG = CommentListAdapter.class.getSimpleName();

    private Context mContext;
    private BaseCommentListView mCommentListView;

    /**
     * Keyed by list position, not by item identity, so if items shift, a stored map stays with the
     * old position.
     */
    private HashMap<Integer, HashMap<String, Object>> mCacheObject = new HashMap<Integer, HashMap<String, Object>>();

    public CommentListAdapter(@Nullable Context context, @Nullable BaseDataSource dataSource, @Nullable BaseCommentListView commentListView) {
        super(context, dataSource);

        mContext = context;
        mCommentListView = commentListView;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type is used directly as the resource id handed to JsonInflater.
        int resId = getItemViewType(position);
        if(convertView == null){
            convertView = JsonInflater.inflater(resId, mContext);
            // Done only at creation, so a recycled view keeps the reply environment it was first
            // given.
            if(convertView instanceof BaseCommentItemView){
                ((BaseCommentItemView) convertView).initReplyEnvironment(mCommentListView);
            } else if(convertView instanceof CommentItemView){
                ((CommentItemView) convertView).initReplyEnvironment(mCommentListView);
            }
            Log.d(TAG, "instance a new convertView, type" + resId);
        }

        if(!mCacheObject.containsKey(position)){
            mCacheObject.put(position, new HashMap<String, Object>());
        }
        if(convertView instanceof BaseCommentItemView){
            ((BaseCommentItemView) convertView).setItemTags(position, mCacheObject.get(position));
        } else if(convertView instanceof CommentItemView){
            ((CommentItemView) convertView).setItemTags(position, mCacheObject.get(position));
        }
        if(convertView instanceof BaseView){
            ((BaseView) convertView).updateData(getItem(position));
        }

        if(convertView == null) {
            Log.e(TAG, "convertView is null");
        }

        return convertView;
    }


}
