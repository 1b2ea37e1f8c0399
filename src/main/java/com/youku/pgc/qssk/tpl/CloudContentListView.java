/*
 * A list view that opens a detail or search screen when a row is tapped and removes that row again
 * when a matching delete broadcast arrives. A tap stores the row id in selectPostion and the
 * returned id in selectId. The receiver compares the broadcast's Extra string with selectId and
 * removes the item at selectPostion from the current data source. It only fires between
 * registerContentDeleteReceiver and unregisterContentDeleteReceiver, which the host activity must
 * call in pairs.
 */
package com.youku.pgc.qssk.tpl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.utils.ContentTextUtils;

public class CloudContentListView extends ListBaseView implements AdapterView.OnItemClickListener{

	String TAG = "CloudContentListView";
	
	/**
	 * Search term passed to jumpSearch for MORE rows; it stays empty until a caller sets it.
	 */
	public String keyword = "";
	
	public CloudContentListView(Context context, AttributeSet attrs,
			int defStyle) {
    	super(context, attrs, defStyle);
	}

	public CloudContentListView(Context context) {
		this(context,null);
	}
	
	public CloudContentListView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	@Override
	protected void initView() {
		super.initView();
		setOnItemClickListener( this);
		setSelector(R.drawable.item_press_color_selector);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "onItemClick");
		// Negative row ids are skipped; otherwise the id, not the position, indexes the selected
		// data source.
		if (id >= 0) {
			Object obj = mDataSrcs.get(mSelectedDataSource).getItem(Long.valueOf(id).intValue());
			if (obj == null) {
				Log.i(TAG, "onItemClick null");
				return;
			}
			if(obj instanceof BaseRespObj) {
				selectPostion = id;
				// mmContext must be an Activity, or the cast throws ClassCastException.
				selectId = ContentTextUtils.jumpDetail((Activity)mmContext, (BaseRespObj)obj);
			} 
			if(obj instanceof CommunityDefine.SearchResult){
				CommunityDefine.SearchResult item =(CommunityDefine.SearchResult)obj;
				// MORE rows open a search in the row's category with the current keyword. Other
				// legal templates open a detail page but leave selectId unchanged.
				if(CommunityDefine.ESearchTmplType.MORE.name.equals(item.tmpl)) {
					selectId = ContentTextUtils.jumpSearch((Activity)mmContext,item.category,keyword);
				} else if(CommunityDefine.ESearchCategory.isLegal(item.tmpl)) {
					ContentTextUtils.jumpDetail((Activity)mmContext, item);
				} else {
					Log.e(TAG,"onItemClick unknow item");
				}	
			}
		}
	}
	
	public Long selectPostion;
	public String selectId;
	public BroadcastReceiver contentDeleteReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null&&selectId!=null&&selectId.equals(intent.getStringExtra("Extra"))){
				// The item is removed before the adapter is notified, so the redraw no longer
				// shows the deleted row.
				mDataSrcs.get(mSelectedDataSource).remove(selectPostion.intValue());
				mAdapters.get(mSelectedDataSource).notifyDataSetChanged();
			}
		}
		
	};
	
	public  void registerContentDeleteReceiver(Activity activity){
		if(activity!=null)
		activity.registerReceiver(contentDeleteReceiver, new IntentFilter(Broadcast.CONTENT_DELETE));
	}
	
	public  void unregisterContentDeleteReceiver(Activity activity){
		if(activity!=null)
		activity.unregisterReceiver(contentDeleteReceiver);
	}
}
