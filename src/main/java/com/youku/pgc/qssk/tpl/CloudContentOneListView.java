/*
 * A list view for search results that opens a detail page when a row with a legal template is
 * tapped. It also removes the row at selectPostion when a delete broadcast's Extra string equals
 * selectId. Nothing in this class assigns selectId or selectPostion, so the receiver acts only
 * after a caller sets both. The host activity must call register and unregister in pairs.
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
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.utils.ContentTextUtils;

public class CloudContentOneListView extends ListBaseView implements AdapterView.OnItemClickListener{

	String TAG = "CloudContentOneListView";
	
	public CloudContentOneListView(Context context, AttributeSet attrs,
			int defStyle) {
    	super(context, attrs, defStyle);
	}

	public CloudContentOneListView(Context context) {
		this(context,null);
	}
	
	public CloudContentOneListView(Context context, AttributeSet attrs) {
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
		// Negative row ids are ignored; otherwise the id is used as the index into the selected
		// data source.
		if (id >= 0) {
			Object obj = mDataSrcs.get(mSelectedDataSource).getItem(Long.valueOf(id).intValue());
			if (obj == null) {
				Log.i(TAG, "onItemClick null");
				return;
			}
			// Only SearchResult rows are handled. Other item types are ignored, and unknown
			// templates are only logged.
			if(obj instanceof CommunityDefine.SearchResult){
				CommunityDefine.SearchResult item =(CommunityDefine.SearchResult)obj;
				if(CommunityDefine.ESearchCategory.isLegal(item.tmpl)) {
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
				// selectPostion must be non-null whenever selectId matches, since intValue is
				// called on it.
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
		// Android throws IllegalArgumentException when unregistering a receiver that was never
		// registered.
		if(activity!=null)
		activity.unregisterReceiver(contentDeleteReceiver);
	}
}
