/*
 * Static checks an adapter runs on its own answers. Each method logs an error and returns -1 when
 * a value reaches the adapter's upper bound, and otherwise returns 0.
 */
package com.youku.framework.base.adapter;

import android.widget.BaseAdapter;

import com.youku.framework.utils.Log;

/**
 * 给予adapter提前检测adapter definition 是否正确,避免出现一些常见错误
 * 
 */
public class AdapterSafeCheck {
	
	public static int checkGetItemViewType(BaseAdapter adapter,int position,int viewType) {
		int result = 0;
		// With 3 view types, viewType 3 returns -1 while 0 to 2 return 0; negative values pass.
		if (viewType >= adapter.getViewTypeCount()) {
			Log.e("", adapter.getClass().getName() + ".getItemViewType("+position+")="+viewType+" error viewTypeCount="+adapter.getViewTypeCount());
			result =  -1;
		}
		return result;
	}
	
	
	public static int checkGetItem(BaseAdapter adapter,int position) {
		int result = 0;
		if (position >= adapter.getCount()) {
			Log.e("", adapter.getClass().getName() + ".getItem("+position+") error itemCount="+adapter.getCount());
			result =  -1;
		}
		return result;
	}
	
	
}
