/*
 * Renders every item of a topic list with the item_subject_conv layout, whatever the object or its
 * index. The two constructors differ only in whether a BaseDataSource is passed on to
 * ListVwBaseAdapter.
 */
package com.youku.pgc.qssk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.pgc.R;

/**
 * 话题list 适配
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SubjectListVwAdapter extends ListVwBaseAdapter {
    private final String TAG = "SubjectListVwAdapter";

    public SubjectListVwAdapter(Context context, View.OnClickListener listener) {
        super(context, listener);
    }

    public SubjectListVwAdapter(Context context, BaseDataSource datasource, View.OnClickListener listener) {
        super(context, datasource, listener);
    }

    @Override
    protected int findLayoutId(Object o, int index) {
        return R.layout.item_subject_conv;
    }
}
