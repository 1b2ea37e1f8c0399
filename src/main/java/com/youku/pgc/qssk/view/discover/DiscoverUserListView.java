/*
 * Shows up to four users from a module's elements array, each in an image-and-name slot of a fixed
 * layout. updateData unwraps a JSONObject or a FeItem. updateUIByData then passes elements 0 to 3
 * to displayImg, which fills or hides one slot each. inflater must run before initView, because
 * initView looks up the slot views in the inflated layout.
 */
package com.youku.pgc.qssk.view.discover;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverUserListView extends BaseView {

	private ImageView mImgUserImage1;
	private ImageView mImgUserImage2;
	private ImageView mImgUserImage3;
	private ImageView mImgUserImage4;
	private TextView mTxtUserName1;
	private TextView mTxtUserName2;
	private TextView mTxtUserName3;
	private TextView mTxtUserName4;
	private View mLayoutUser1;
	private View mLayoutUser2;
	private View mLayoutUser3;
	private View mLayoutUser4;

	/**
	 * displayImg casts this to Activity for jumpDetail, so the view needs an Activity context.
	 */
	private Context context;

	private View mRootView;

	private LayoutInflater mInflater;

	public DiscoverUserListView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(R.layout.discover_user_list_item, this);

		initData();
	}

	private void initData() {

	}

	@Override
	public void initView() {

		mLayoutUser1 = findViewById(R.id.layoutUser1);
		mLayoutUser2 = findViewById(R.id.layoutUser2);
		mLayoutUser3 = findViewById(R.id.layoutUser3);
		mLayoutUser4 = findViewById(R.id.layoutUser4);

		mImgUserImage1 = (ImageView)findViewById(R.id.imgUserImage1);
		mImgUserImage2 = (ImageView)findViewById(R.id.imgUserImage2);
		mImgUserImage3 = (ImageView)findViewById(R.id.imgUserImage3);
		mImgUserImage4 = (ImageView)findViewById(R.id.imgUserImage4);
		mTxtUserName1 = (TextView)findViewById(R.id.txtUserName1);
		mTxtUserName2 = (TextView)findViewById(R.id.txtUserName2);
		mTxtUserName3 = (TextView)findViewById(R.id.txtUserName3);
		mTxtUserName4 = (TextView)findViewById(R.id.txtUserName4);
	}

	/**
	 * If there is no element at aIndex, the whole slot is hidden through aParent. Otherwise the
	 * slot shows the element's title and first cover, and tapping the image (not the name) opens
	 * that element's detail page.
	 */
	private void displayImg(final JSONArray elements, int aIndex, ImageView aImageView, TextView aTextView, View aParent) {
		final JSONObject element = JSONUtils.getArrayJSONObject(elements, aIndex, null);
		if (element == null) {
			aParent.setVisibility(View.GONE);
		} else {
			aParent.setVisibility(View.VISIBLE);
			aTextView.setText(JSONUtils.getString(element, "title", ""));
			final String uri = ElementHelper.getFirstCover(element);
			ImageDisplayHelper.displayImage(uri, aImageView, ImageDisplayHelper.EImageType.TYPE_DISCOVER_SQUARE_78);
			aImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each slot's listener captures its own element, so each image opens the user
					// it shows.
					ContentTextUtils.jumpDetail((Activity)context, element);
				}
			});
		}
	}

	@Override
	public void updateData(Object data) {
		super.updateData(data);
		if (data instanceof JSONObject) {
			updateUIByData((JSONObject)data);
		}else if(data instanceof CmsResps.FeItem){
			CmsResps.FeItem feItem = (CmsResps.FeItem) data;
			updateUIByData(feItem.data);
		}
	}

	public void updateUIByData(final JSONObject data) {
		// A missing elements key gives an empty array, which hides all four slots, and elements
		// past index 3 are never shown. Example: three elements fill slots 1 to 3 and hide slot 4.
		final JSONArray elements = JSONUtils.getJSONArray(data, "elements", new JSONArray());

		displayImg(elements, 0, mImgUserImage1, mTxtUserName1, mLayoutUser1);
		displayImg(elements, 1, mImgUserImage2, mTxtUserName2, mLayoutUser2);
		displayImg(elements, 2, mImgUserImage3, mTxtUserName3, mLayoutUser3);
		displayImg(elements, 3, mImgUserImage4, mTxtUserName4, mLayoutUser4);
	}
}
