/*
 * Row that shows the signed-in user's growth points, read from LocalData.userInfo; the object
 * passed in is not used.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.qssk.LocalData;

public class ItemMeCheckIn extends ItemBaseView {
	private TextView mTxtVwPoint;

	public ItemMeCheckIn(Context context) {
		super(context);
	}

	public ItemMeCheckIn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemMeCheckIn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void findView() {
		mTxtVwPoint = (TextView) findViewById(R.id.txtVwPoint);
	}

	@Override
	protected void updateUIData(Object obj) {
		// Without growth data, the text keeps its previous value; for example, 120 points renders
		// as "我的积分 120分".
		if (LocalData.userInfo.growth != null) {
			mTxtVwPoint.setText(String.format("我的积分 %d分", LocalData.userInfo.growth.points));
		}
	}

}
