/*
 * Item view that shows a single notice line for an empty list, taking its text from an
 * EmptyRespObj.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.EmptyRespObj;

public class ItemViewEmpty extends ItemBaseView{
	TextView mTtVwEmpty;
	
	public ItemViewEmpty(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ItemViewEmpty(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ItemViewEmpty(Context context) {
		super(context);
	}
	
    @Override
    protected void findView(){
    	mTtVwEmpty = (TextView)findViewById(R.id.ttVwEmptyNotice);
    }

	@Override
	protected void updateUIData(Object data) {
		// The instanceof test also rejects null, and any other object leaves the previous text in
		// place.
		if(data instanceof EmptyRespObj){
			mTtVwEmpty.setText(((EmptyRespObj) data).resid);
		}
	}
}
