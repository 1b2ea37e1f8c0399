/*
 * Shows relation users as RelationItemUser rows: a row is built only when no recycled view is
 * supplied, and every call then passes the current item to updateData, so recycled rows are
 * rebound rather than rebuilt.
 */
package com.youku.pgc.qssk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.framework.base.BaseView;
import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.framework.utils.Log;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.qssk.tpl.RelationItemUser;

@TargetApi(11)
public class FriendListAdapter extends BaseAdapter {
    private static final String TAG = FriendListAdapter.class.getSimpleName();


    Context context;
    private LayoutInflater inflater;

    public FriendListAdapter(Context context, BaseDataSource dataSource) {
        super(context, dataSource);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);
        if (convertView == null) {
            if (obj instanceof CommunityResps.RelationUser) {
                convertView = new RelationItemUser(context, (CommunityResps.RelationUser)obj);
                Log.d(TAG, "instance a new convertView");
            }else{
                // Items that are not RelationUser still get a RelationItemUser, built with null,
                // and are then handed the raw item by updateData below.
                convertView = new RelationItemUser(context, null);
            }

        }
        // A freshly built row receives its item twice, once in the constructor and again here.
        if(convertView instanceof BaseView){
            ((BaseView) convertView).updateData(obj);
        }
        if(convertView == null) {
            Log.e(TAG, "convertView is null");
        }

        return convertView;
    }

}
