/*
 * List item view for notifications: findView looks up the title and body TextViews, and
 * updateUIData fills them from a NotifyData through setTextVwText.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.notice.NotifyData;

public class ViewNotification extends ItemBaseView {
	TextView mTtVwNotifyTitle; 
	TextView mTtVwNotifyText; 

	public ViewNotification(Context context) {
		super(context);
	}

	public ViewNotification(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewNotification(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void findView() {
		this.mTtVwNotifyTitle = (TextView) findViewById(R.id.ttVwNotifyTitle);
		this.mTtVwNotifyText = (TextView) findViewById(R.id.ttVwNotifyText);
	}

	@Override
	protected void updateUIData(Object objdata) {
		// Any object that is not a NotifyData, null included, leaves the current text in place.
		if(objdata instanceof NotifyData){
			NotifyData notifyData = (NotifyData)objdata;
			setTextVwText(mTtVwNotifyTitle, notifyData.title);
			setTextVwText(mTtVwNotifyText, notifyData.text);
		} 
	}

	
}
