/*
 * Header block for discover list sections. It inflates the discover_head layout, which holds a
 * title row, a date row and a layoutParents container that subclasses fill with their body.
 * updateData reads "title", "disp_time" and "create_time" from a JSONObject. It shows the title
 * row and its divider for a non-empty title, and the date row when disp_time is the string "true".
 */
package com.youku.pgc.qssk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;

import org.json.JSONObject;

public class HeadView extends BaseView {

	private View v;
	public TextView mTvTitle;
	public LinearLayout layoutParents;
	private LinearLayout layoutDistime;
	public ImageView imgMore;
	private TextView tvCreateTime;
	private View titleBlowLine;
	private RelativeLayout mRelativelayoutHead;
	public HeadView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor runs inflater and initView itself; the other two just call the base
	 * constructors.
	 */
	public HeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater(context);
		initView();
	}

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void initView() {
		super.initView();
		
	}

	@Override
	public void inflater(Context context) {
		
		// Inflated without a parent and then added as a child, so the layout ends up nested one
		// level inside this view.
		v = LayoutInflater.from(context).inflate(R.layout.discover_head, null, false);
		mRelativelayoutHead = (RelativeLayout) v.findViewById(R.id.relativelayoutHead);
		layoutParents = (LinearLayout) v.findViewById(R.id.layoutParents);
		
		titleBlowLine = v.findViewById(R.id.titleBelowLine);
		imgMore = (ImageView) v.findViewById(R.id.imgMore);
		mTvTitle = (TextView) v.findViewById(R.id.tvTitle);
		layoutDistime = (LinearLayout) v.findViewById(R.id.layoutDistime);
		tvCreateTime = (TextView) v.findViewById(R.id.tvCreateTime);
		addView(v);
	}
	
	@Override
	public void updateData(Object obj) {
		super.updateData(obj);
		if (obj instanceof JSONObject) {
			JSONObject headData = (JSONObject) obj;
			updateBaseUIByData(headData);
		}
	}

	private void updateBaseUIByData(JSONObject headData){
		String title = JSONUtils.getString(headData, "title", "");
		// Defaults to "false", so a missing key never shows the date row.
		String disTime = JSONUtils.getString(headData, "disp_time", "false");
		String createTime = JSONUtils.getString(headData, "create_time", "");
		// Rows are only ever made visible here, never hidden again by a later bind on the same
		// view.
		if (disTime.equals("true")) {
			layoutDistime.setVisibility(View.VISIBLE);
			// create_time must be numeric seconds whenever disp_time is "true"; Long.parseLong
			// throws on the empty default.
			tvCreateTime.setText(TimeUtils.getDateStrWithPattern(Long.parseLong(createTime)*1000, "yyyy-MM-dd"));
		}
		if (!TextUtils.isEmpty(title)) {
			mRelativelayoutHead.setVisibility(View.VISIBLE);
			mTvTitle.setText(title);
			titleBlowLine.setVisibility(View.VISIBLE);
		}
		Log.d("emptyview", headData.toString()+"|headview");
	}
}
