/*
 * Shows a row of text labels filled from a JSON array of strings, one label for each child of the
 * inflated layout root. inflater inflates the layout and sets mRootView and MAX_ICON_COUNT, and
 * initView depends on both to cache the children as TextViews. updateUIByData then walks every
 * cached label and shows or hides it by its array entry.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;

import org.json.JSONArray;

public class ItemIconArrayView extends BaseView {

	/**
	 * Set from the root's child count in inflater and stays 0 until then, so it is also the length
	 * of mTxtVwIcons.
	 */
	int				MAX_ICON_COUNT;
	private TextView[]		mTxtVwIcons;
	private ViewGroup		mRootView;

	public ItemIconArrayView(Context context) {
		super(context);
	}

	public ItemIconArrayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemIconArrayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView() {
		super.initView();
		mTxtVwIcons = new TextView[MAX_ICON_COUNT];
		for (int i = 0; i < MAX_ICON_COUNT; i++)
			mTxtVwIcons[i] = (TextView) mRootView.getChildAt(i);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.item_icon_array, this);
		mRootView = (ViewGroup) this.findViewById(R.id.layoutRoot);
		MAX_ICON_COUNT = mRootView.getChildCount();
	}

	@Override
	public void updateData(Object data) {
		super.updateData(data);
		if (data instanceof JSONArray)
			updateUIByData((JSONArray) data);
	}

	public void updateUIByData(JSONArray arrUrl) {
		for (int i = 0; i < MAX_ICON_COUNT; i++) {
			// Indexes past the array's end give null and hide the slot: with 2 strings and 4
			// children, slots 2 and 3 become GONE.
			String hint = JSONUtils.getArrayString(arrUrl, i, null);
			if(TextUtils.isEmpty(hint)){
				mTxtVwIcons[i].setVisibility(View.GONE);
			}
			else{
				mTxtVwIcons[i].setVisibility(View.VISIBLE);
				mTxtVwIcons[i].setText(hint);
			}
		}
	}
}
