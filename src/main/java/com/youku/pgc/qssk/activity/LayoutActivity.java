/*
 * Test screen that inflates a banner layout file from the app's external resource folder with
 * YKLayoutInflater. It also inflates the bundled copy of that layout with the standard inflater
 * and stacks both, separated by a divider, so they can be compared. It then logs a string, colour,
 * dimension and drawable whose ids come from YKResource.getResourceId.
 */
package com.youku.pgc.qssk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.youku.layout.engine.YKLayoutInflater;
import com.youku.layout.engine.YKResource;
import com.youku.pgc.R;
import com.youku.pgc.utils.PathUtils;

public class LayoutActivity extends Activity{
	
	String mResPath = PathUtils.getAppMainDir() + "/res/";
	String mFile = mResPath + "/layout/item_order_image2.xml";
	String mFile2 = mResPath + "/layout/discover_banner.xml";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.just_for_test);
		
		// This is the file-based layout, read from disk at runtime rather than from the compiled
		// R.layout resources.
		ViewGroup view = (ViewGroup) new YKLayoutInflater(this).inflate(mFile2, null);
		ViewGroup view2 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.discover_banner, null);
		ViewGroup root = (ViewGroup)findViewById(R.id.layout);
		root.addView(view);
		root.addView(LayoutInflater.from(this).inflate(R.layout.divider_area, null));
		root.addView(view2);
		
		Log.e("**", ""+getResources().getString(YKResource.getResourceId("@string/app_name")));
		Log.e("**", ""+getResources().getColor(YKResource.getResourceId("@color/seekbar_background")));
		Log.e("**", ""+getResources().getDimensionPixelSize(YKResource.getResourceId("@dimen/activity_horizontal_margin")));
		Log.e("**", ""+getResources().getDrawable(YKResource.getResourceId("@drawable/bar_down")));
	}
	
}
