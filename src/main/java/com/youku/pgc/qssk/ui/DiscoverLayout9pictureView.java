/*
 * Shows one discover feed post: the poster's avatar and nickname, the post text, its source, its
 * creation time and a grid of thumbnails. Tapping the post opens its detail screen. inflater
 * builds the layout and the tap handler, and initView looks up the children of that layout and
 * creates the grid adapter and a scroll listener for the image loader. updateData binds a
 * JSONObject whose "mu_data" object holds the post. The inner adapter feeds the "thumbs" URLs to
 * the grid and keeps one inflated cell per position.
 */
package com.youku.pgc.qssk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.youku.framework.base.BaseView;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityTeletextDto;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ImageDisplayHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class DiscoverLayout9pictureView extends BaseView {

	private LinearLayout layoutParents;
	private TextView tvUserNick;
	private ImageView imgUserPic;
	private TextView tvResleaseCont;
	private TextView tvReleaseFrom;
	private TextView tvReleaseTime;
	private Context mContext;
	private JSONObject muDataObj = null;
	private DiscoverScrollGridView gridview;
	private Pic9Adapter mPic9Adapter;
	private ImageLoader imageLoader = null;
	/**
	 * Last object passed to updateData; it stays null until the first bind, and taps are ignored
	 * while it is null.
	 */
	private JSONObject mCacheData;

	public DiscoverLayout9pictureView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		mContext = context;
		View v = LayoutInflater.from(context).inflate(R.layout.discover_list_speak9pic, null, false);
		layoutParents = (LinearLayout) v.findViewById(R.id.layoutParents);
		layoutParents.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCacheData != null) {
					ContentTextUtils.jumpDetail((BaseActivity) mmContext, mCacheData);
				}
			}
		});
		addView(v);
	}

	@Override
	protected void initView() {
		super.initView();
		gridview = (DiscoverScrollGridView) findViewById(R.id.gridview);
		tvUserNick = (TextView) findViewById(R.id.tvUserNick);
		imgUserPic = (ImageView) findViewById(R.id.imgUserPic);
		tvResleaseCont = (TextView) findViewById(R.id.tvResleaseCont);
		tvReleaseFrom = (TextView) findViewById(R.id.tvReleaseFrom);
		tvReleaseTime = (TextView) findViewById(R.id.tvReleaseTime);
		mPic9Adapter = new Pic9Adapter(mContext);
		imageLoader = ImageLoader.getInstance();
		gridview.setOnScrollListener(new PauseOnScrollListener(imageLoader,false,false));
	}

	@Override
	public void updateData(Object obj) {
		super.updateData(obj);
		updateUIByData((JSONObject) obj);

	}

	private void updateUIByData(JSONObject obj) {
		mCacheData = obj;
		// Default is null, so a post with no "mu_data" key hands null on to the DTO parsing and to
		// the thumbnail lookup below.
		muDataObj = JSONUtils.getJSONObject(obj, "mu_data", null);
		CommunityTeletextDto muData = CommunityTeletextDto.getInstance(muDataObj);
		ImageDisplayHelper.displayImage(muData.user.avatar, imgUserPic,
				ImageDisplayHelper.EImageType.TYPE_DISCOVER_SQUARE_50);
		tvUserNick.setText(muData.user.getShowNick());
		tvResleaseCont.setText(StringUtils.linkedStr(muData.text));
		
		tvReleaseFrom.setText("来自" + muData.from);
		// Seconds are scaled to milliseconds with a long literal, so the product is computed as a
		// long; for example, 1400000000 becomes 1400000000000.
		tvReleaseTime.setText(TimeUtils.formatCreateTime((muData.create_time * 1000l)));
		
		// A missing "thumbs" key gives an empty array, so the grid shows zero cells.
		String[] uriPic = JSONUtils.getStringArray(muDataObj, "thumbs", new String[0]);
		// The same adapter instance is attached again on every bind before its URLs are replaced.
		gridview.setAdapter(mPic9Adapter);
		mPic9Adapter.setUris(uriPic);
	}

	class Pic9Adapter extends BaseAdapter {
		private Context context;
		private String[] uris;
		/**
		 * Cells are keyed by position and the map is never cleared, so a later post reuses the
		 * cell built for the same position and only gets a new image.
		 */
		private HashMap<Integer, View> mCacheView = new HashMap<Integer, View>();

		public Pic9Adapter(Context context) {
			this.context = context;
		}

		public Pic9Adapter(Context context, String[] uris) {
			this.context = context;
			this.uris = uris;
		}

		public void setUris(String[] uris) {
			this.uris = uris;
			if (uris != null) {
				// With null URLs no refresh is sent, although getCount would then report zero.
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return uris == null ? 0 : uris.length;
		}

		@Override
		public Object getItem(int item) {
			return uris[item];
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		class ViewHolder {
			ImageView imgGridItem;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The recycled convertView supplied by the grid is ignored; reuse comes only from
			// mCacheView.
			View convertView1 = mCacheView.get(position);
			ViewHolder holder;
			if (convertView1 == null) {
				holder = new ViewHolder();
				convertView1 = LayoutInflater.from(context).inflate(R.layout.discover_grid_item, parent, false);
				holder.imgGridItem = (ImageView) convertView1.findViewById(R.id.imgGridItem);
				convertView1.setTag(holder);
				mCacheView.put(position, convertView1);
			} else {
				holder = (ViewHolder) convertView1.getTag();
			}

			imageLoader = ImageLoader.getInstance();
			ImageDisplayHelper.displayImage(uris[position], holder.imgGridItem,
					ImageDisplayHelper.EImageType.TYPE_DISCOVER_SQUARE_78);

			return convertView1;
		}

	}
}
