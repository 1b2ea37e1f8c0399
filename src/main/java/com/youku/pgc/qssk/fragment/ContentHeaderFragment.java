/*
 * Shows a single title inside an inflated header layout. getInstance puts the title under "title"
 * in the arguments. onCreateView inflates the layout, finds the TextView in initView and only then
 * calls parseArguments, because applying the title needs that TextView. Callers can change the
 * title later through either setHeaderTitle overload.
 */
package com.youku.pgc.qssk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseFragment;
import com.youku.pgc.R;

public class ContentHeaderFragment extends BaseFragment {

    private View mRootView;
    private TextView mTxtVwTitle;
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.content_comment_header, container, false);

        initView();
        initListener();
        parseArguments();

        return mRootView;
    }
    
    private void initView() {
        mTxtVwTitle = (TextView) mRootView.findViewById(R.id.txtVwTitle);
    }

    private void initListener() {

    }

	public static ContentHeaderFragment getInstance(String title) {
        ContentHeaderFragment fragment = new ContentHeaderFragment();
        if(title!=null) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            fragment.setArguments(bundle);
        }

        return fragment;
    }
    
    private void parseArguments() {
        Bundle args = getArguments();
        if(args!=null && args.containsKey("title")) {
        	setHeaderTitle(args.getString("title"));
        }
    }
    
    /**
     * Takes a string resource id; unlike the CharSequence overload it does no null check, so it
     * may only be called after onCreateView has found the TextView.
     */
    public void setHeaderTitle(int titleId) {
    	mTxtVwTitle.setText(titleId);
    }
    
    public void setHeaderTitle(CharSequence title) {
    	// Calls made before the view exists are ignored here rather than remembered, so a title
    	// set that early is lost.
    	if (mTxtVwTitle != null){
    		mTxtVwTitle.setText(title);
    	}
    }
}
