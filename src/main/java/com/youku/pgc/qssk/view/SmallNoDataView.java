/*
 * Empty-state placeholder that inflates item_common_empty into itself and forwards each data
 * update to the ItemViewEmpty found in that layout. updateData passes data through only once
 * inflater has located the inner view.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;
import com.youku.pgc.qssk.tpl.ItemViewEmpty;

public class SmallNoDataView extends BaseView {


    private View mRootView;
    private ItemViewEmpty mEmptyView;
    
	public SmallNoDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SmallNoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmallNoDataView(Context context) {
		super(context);
	}

	@Override
    public void updateData(Object data) {
        super.updateData(data);
        // Guarded because the inner view is set only by inflater, and only if the layout holds
        // rlEmpty.
        if (mEmptyView != null) {
            mEmptyView.updateData(data);
        }
    }
    
	@Override
	public void inflater(Context context) {
		mRootView = LayoutInflater.from(context).inflate(R.layout.item_common_empty, this);
        // mRootView is this view itself, since inflate with a root returns that root, so the
        // lookup searches the freshly added layout.
        mEmptyView = (ItemViewEmpty)mRootView.findViewById(R.id.rlEmpty);
	}

}
