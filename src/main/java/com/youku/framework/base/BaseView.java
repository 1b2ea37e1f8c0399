/*
 * Base RelativeLayout for custom views. Construction inflates the layout and then runs initView,
 * and string ids are resolved through YKLayoutHelper. While attached to a window, the view is
 * subscribed to the default EventBus, so NetEvent posts reach onNetworkChange on the main thread.
 * Subclasses must implement inflater and may override the empty hooks.
 */
package com.youku.framework.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.youku.framework.events.NetEvent;
import com.youku.layout.engine.YKLayoutHelper;

import de.greenrobot.event.EventBus;

public abstract class BaseView extends RelativeLayout implements IBaseView {
	protected Context mmContext;
	private boolean isRegister = false;
	
	public BaseView(Context context) {   
			this(context, null, 0);
	}


	public BaseView(Context context, AttributeSet attrs) {   
			this(context, attrs, 0);
	}


	public BaseView(Context context, AttributeSet attrs, int defStyle) {  
			super(context, attrs, defStyle);
			mmContext = context;
			
			// Both calls run inside the superclass constructor chain, so a subclass's own field
			// initializers have not run yet when inflater or initView executes.
			inflater(context);
			initView();
	} 

	public View findViewById(String strId) { 
			return YKLayoutHelper.findViewById(this, strId);
	}

	protected void initView() { 

	}
	@Override
	public abstract void inflater(Context context);

	@Override
	public void updateData(Object model) { 

	}

	@Override
	public void updateData(Object model, int position) { 

	}

	@Override
	public void setOnViewClickListener(OnClickListener listener) { 

	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag keeps repeated attach callbacks from registering the same view twice, and
		// detach from unregistering a view that was never registered.
		if (!isRegister) {
			isRegister = true;
			EventBus.getDefault().register(this);
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (isRegister) {
			isRegister = false;
			EventBus.getDefault().unregister(this);
		}
	}
	
    /**
     * EventBus 2 finds this method by its onEventMainThread name and delivers each NetEvent on the
     * main thread.
     */
    public void onEventMainThread(NetEvent event) {
    	onNetworkChange(event);
	}
	
	protected void onNetworkChange(NetEvent event) {
		
	}
	
	
}
