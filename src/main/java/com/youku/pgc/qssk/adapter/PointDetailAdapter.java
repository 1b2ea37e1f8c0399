/*
 * Maps every CheckInResps.PointDetail row of a point detail list to a single layout, and the
 * constructor just forwards the context and click listener to ListVwBaseAdapter.
 */
package com.youku.pgc.qssk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.checkin.CheckInResps;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PointDetailAdapter extends ListVwBaseAdapter {
	private final String TAG = PointDetailAdapter.class.getSimpleName();

	public PointDetailAdapter(Context context, View.OnClickListener listener) {
		super(context, listener);
	}

    @Override
    protected int findLayoutId(Object o, int index) {
        // Any other object, null included, fails the instanceof check and returns 0.
        int layoutId = 0;
        if (o instanceof CheckInResps.PointDetail) {
            layoutId = R.layout.item_point_detail;
        }
        return layoutId;
    }

}
