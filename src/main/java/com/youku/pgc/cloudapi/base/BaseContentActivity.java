/*
 * Base activity with a fixed header and body layout, where subclasses put their content into the
 * body and set the header title. onCreate must set the content view before initView looks up the
 * containers. Because findViewById is overridden to search only the body, the header is reached
 * only through the fields captured in initView.
 */
package com.youku.pgc.cloudapi.base;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;

@TargetApi(16)
public class BaseContentActivity extends BaseActivity {

    private LayoutInflater mInflater;
    private RelativeLayout mLayoutHeader;
    private RelativeLayout mLayoutBody;
    private TextView mTxtVwTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_header_activity);
        initView();
        initListener();
    }

    private void initView() {
        //获取views
        mInflater = LayoutInflater.from(this);
        // Calls the superclass lookup because the overridden findViewById searches only
        // mLayoutBody, which is not yet assigned here.
        mLayoutHeader = (RelativeLayout) super.findViewById(R.id.layoutHeader);
        mLayoutBody = (RelativeLayout) super.findViewById(R.id.layoutBody);
        mTxtVwTitle = (TextView) mLayoutHeader.findViewById(R.id.txtVwTitle);
    }

    private void initListener() {
    }

    @Override
    public View findViewById(int id) {
        // Only body views can be found this way; a call before initView runs finds mLayoutBody
        // still null.
        return mLayoutBody.findViewById(id);
    }

    public void setBodyContentView(int layoutResID) {
        // Inflated without a parent, then appended to the body container.
        View vwBody = mInflater.inflate(layoutResID, null);
        setBodyContentView(vwBody);
    }

    public void setBodyContentView(View view) {
        mLayoutBody.addView(view);
    }

    public void setHeaderTitle(int resid) {
        mTxtVwTitle.setText(resid);
    }

    public void setHeaderTitle(CharSequence text) {
        mTxtVwTitle.setText(text);
    }

}
