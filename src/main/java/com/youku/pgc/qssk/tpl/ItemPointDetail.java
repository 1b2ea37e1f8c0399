/*
 * One row of a points history: it fills reason, time and points from a CheckInResps.PointDetail
 * and ignores other objects.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.checkin.CheckInResps;

public class ItemPointDetail extends ItemBaseView {
	TextView mTextVwReason;
	private TextView mTextVwTime;
	private TextView mTextVwPoint;

	public ItemPointDetail(Context context) {
		super(context);
	}

	public ItemPointDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemPointDetail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void findView() {
		mTextVwReason = (TextView) findViewById(R.id.txtVwReason);
		mTextVwTime = (TextView) findViewById(R.id.txtVwTime);
		mTextVwPoint = (TextView) findViewById(R.id.txtVwPoint);
	}

	@Override
	protected void updateUIData(Object obj) {
		if (obj instanceof CheckInResps.PointDetail) {
			CheckInResps.PointDetail pointDetail = (CheckInResps.PointDetail) obj;
			// An empty or null note leaves the reason text unchanged.
			if (!TextUtils.isEmpty(pointDetail.note)) {
				mTextVwReason.setText(pointDetail.note);
			}
			// ctime is in seconds; the long literal makes the product a long, so 1,700,000,000
			// becomes 1,700,000,000,000 ms without int overflow.
			mTextVwTime.setText(TimeUtils.getDateStrWithPattern(pointDetail.ctime * 1000l, "yyyy-MM-dd HH:mm:ss"));
			// Always prefixed with a plus sign; 5 points shows as "+5".
			mTextVwPoint.setText(String.format("+%d", pointDetail.points));
		} 
	}

}
