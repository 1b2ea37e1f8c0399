/*
 * Shows up to four recommended users, feeding element 0 to 3 of the module's "elements" array into
 * four fixed HotUserView slots. It accepts either a JSONObject or a CmsResps.FeItem, whose data
 * field is used. It keeps the whole module JSON so a list screen could be opened with it.
 */
package com.youku.pgc.qssk.view.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.activity.MoreListActivity;
import com.youku.pgc.qssk.view.HotUserView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现页，热门用户推荐
 */
public class DiscoverHotUserView extends BaseView {

/**
 * Matches the four HotUserView slots declared below.
 */
private static final int DEFAULT_USER_COUNT = 4;

	private HotUserView mUser1;
	private HotUserView mUser2;
	private HotUserView mUser3;
	private HotUserView mUser4;

	/**
	 * The module JSON from the latest update; the listener in initView passes it to
	 * MoreListActivity.
	 */
	private JSONObject mModuleData;

	public DiscoverHotUserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DiscoverHotUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiscoverHotUserView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.discover_hot_user, this);
	}

	@Override
	public void initView() {
		super.initView();
		mUser1 = (HotUserView) findViewById(R.id.user1);
		mUser2 = (HotUserView) findViewById(R.id.user2);
		mUser3 = (HotUserView) findViewById(R.id.user3);
		mUser4 = (HotUserView) findViewById(R.id.user4);
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreListActivity.openActivity(getContext(), mModuleData);
			}
		};
	}

	@Override
	public void updateData(Object data) {
		super.updateData(data);
		// Any other data type is ignored and the slots keep their old content.
		if (data instanceof JSONObject) {
			updateUIByData((JSONObject) data);
        } else if (data instanceof CmsResps.FeItem) {
        	CmsResps.FeItem item = (CmsResps.FeItem) data;
			updateUIByData(item.data);
        }
	}

	public void updateUIByData(JSONObject data){
        mModuleData = data;
        // A missing array, or a shorter one, gives empty objects. With 2 elements, mUser3 and
        // mUser4 each get {}.
        JSONArray elements = JSONUtils.getJSONArray(data, "elements", new JSONArray());
		mUser1.updateData(JSONUtils.getArrayJSONObject(elements, 0, new JSONObject()));
		mUser2.updateData(JSONUtils.getArrayJSONObject(elements, 1, new JSONObject()));
		mUser3.updateData(JSONUtils.getArrayJSONObject(elements, 2, new JSONObject()));
		mUser4.updateData(JSONUtils.getArrayJSONObject(elements, 3, new JSONObject()));
	}

}
