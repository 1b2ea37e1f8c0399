/*
 * Turns search results into list rows by reading each CommunityDefine.SearchResult's tmpl string
 * and returning the matching layout id. Title, divider, group divider, more, user, message and
 * subject templates are recognised. The constructor only forwards context and listener to
 * ListVwBaseAdapter.
 */
package com.youku.pgc.qssk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.search.SearchResps;

/**
 * 搜索结果列表数据适配器
 */
@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
public class SearchListVwAdapter extends ListVwBaseAdapter {
	private final String TAG = "SearchListVwAdapter";

	public SearchListVwAdapter(Context context, View.OnClickListener listener) {
		super(context, listener);
	}
	
    @Override
    protected int findLayoutId(Object o, int index) {
        int layoutId = 0;
        CommunityDefine.SearchResult result; 
        // A failed cast on a non-SearchResult object is caught and reported as layout 0 instead of
        // propagating.
        try{
        	result = (CommunityDefine.SearchResult)o;
        }catch(Exception e){
        	return layoutId;
        }
        
        // The literal is the receiver of each equals call, so a null or unrecognised template
        // matches nothing and 0 is returned.
        if("itm_title".equals(result.tmpl)){
        	layoutId = R.layout.item_searchresult_title;
        }else if("itm_div_item".equals(result.tmpl)){
        	layoutId = R.layout.item_searchresult_div;
        }else if("itm_div_group".equals(result.tmpl)){
        	layoutId = R.layout.divider_item;
        }else if("itm_more".equals(result.tmpl)){
        	layoutId = R.layout.item_searchresult_more;
        }else if("itm_user".equals(result.tmpl)){
        	layoutId = R.layout.item_searchresult_user;
        }else if("itm_msg".equals(result.tmpl)){
        	layoutId = R.layout.item_searchresult_msg;
        }else if("itm_subject".equals(result.tmpl)){
        	layoutId = R.layout.item_searchresult_subject;
        }

        return layoutId;
    }
    /**
     * Ignores its argument and returns the user result layout for any target.
     */
    protected int findLayoutIdFromTarget(SearchResps.SearchSearchResp target) {
        int result = R.layout.item_searchresult_user;
        return result;
    }
}
