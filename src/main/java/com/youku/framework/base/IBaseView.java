/*
 * Contract for reusable views: inflate their layout from a context, bind a model (optionally with
 * its list position), and accept a click listener.
 */
package com.youku.framework.base;

import android.content.Context;
import android.view.View;

public interface IBaseView {

	public void inflater(Context context);

	public void updateData(Object model);

	public void updateData(Object model, int position);

	public void setOnViewClickListener(View.OnClickListener listener);

}
