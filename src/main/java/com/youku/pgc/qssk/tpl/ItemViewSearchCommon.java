/*
 * Binds a search-result row that is either a section title or a "more" line: findView collects the
 * views, and updateUIData picks the target view from the result's tmpl value.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;

public class ItemViewSearchCommon extends ItemBaseView implements View.OnClickListener {

    private CommunityDefine.SearchResult result;
    TextView mItemTitle,mItemMore;
    View mItemDiv;

    public ItemViewSearchCommon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ItemViewSearchCommon(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ItemViewSearchCommon(Context context) {
        super(context);

    }

    @Override
    protected void findView() {
        mItemTitle = (TextView)findViewById(R.id.ttItemTitle);
        mItemMore = (TextView)findViewById(R.id.ttItemMore);
        mItemDiv = findViewById(R.id.ttItemDiv);
        
    }

    @Override
    protected void updateUIData(Object data) {
        // Inputs that are not a SearchResult leave the row untouched.
        if(data instanceof CommunityDefine.SearchResult)
        { 
            result = (CommunityDefine.SearchResult)data;
            // tmpl "itm_title" writes tmpl_data's "text" into the title view, and "itm_more"
            // writes it into the more view. Any other tmpl leaves both unchanged. optString
            // returns an empty string when "text" is absent.
            if("itm_title".equals(result.tmpl)){
                setTextVwText(mItemTitle, result.tmpl_data.optString("text"));
            }else if("itm_more".equals(result.tmpl)){
                setTextVwText(mItemMore, result.tmpl_data.optString("text"));
            }
        }
        
    }

    @Override
    public void onClick(View v) {
        
    }
}
