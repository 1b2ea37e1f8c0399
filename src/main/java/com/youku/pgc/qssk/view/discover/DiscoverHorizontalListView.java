/*
 * Fills a horizontal row with one image per entry of a JSON "elements" array, and tapping an image
 * opens that entry's detail page. updateData clears the row and rebuilds it on every call, so
 * images from earlier calls never pile up. It relies on mInflater and context, which inflater
 * sets.
 */
package com.youku.pgc.qssk.view.discover;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverHorizontalListView extends BaseView {

	private View mRootView;

	/**
	 * 上下文
	 */
	private Context context;

	private LinearLayout mGallery;

	/**
	 * layout 的填充
	 */
	private LayoutInflater mInflater;

	public DiscoverHorizontalListView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(R.layout.listview_horizontal, this);

		initData();
	}

	private void initData() {
	}

	@Override
	public void initView() {
		mGallery = (LinearLayout) findViewById(R.id.id_gallery);
	}

	@Override
	public void updateData(Object data) {
		super.updateData(data);

		mGallery.removeAllViews();
		// A missing "elements" key yields an empty array, which leaves the row empty.
		JSONArray jsonArray = JSONUtils.getJSONArray((JSONObject) data, "elements", new JSONArray());
		for (int i = 0; i < jsonArray.length(); i++) {
			// A failure on one entry, such as an entry that is not an object, is printed and
			// skipped, and later entries are still added.
			try {
				final JSONObject json = jsonArray.getJSONObject(i);
				String uri = JSONUtils.getString(json, "cover", "");

				// Passing mGallery with attachToRoot false gives the item the row's layout
				// parameters, and addView below then adds it explicitly.
				View item = mInflater.inflate(
						R.layout.discover_index_horizontal_item, mGallery,
						false);
				ImageView imageView = (ImageView) item
						.findViewById(R.id.idHorizontalItemImage);

				ImageDisplayHelper.displayImage(uri.trim(), imageView,
						ImageDisplayHelper.EImageType.TYPE_DISCOVER_SQUARE_108);
				mGallery.addView(item);

				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The entry is parsed at click time from the JSON captured for that image.
						BaseMuDto baseMuDto = BaseMuDto.getInstance(json);
						ContentTextUtils.jumpDetail((Activity) context, baseMuDto.id);
					}
				});
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
