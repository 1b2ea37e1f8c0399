/*
 * Shows photos full screen in a ViewPager whose pages are built on demand from mPhotos. onCreate
 * either takes the list straight from the "photos" extra or asks PhotoSelectorDomain for the
 * recent photos or a named album, passing itself as the listener. Both routes end in
 * onPhotoLoaded, which swaps the list, refreshes the adapter and moves to mPosition. Every page
 * sends its clicks to onClick, which closes the activity.
 */
package com.youku.pgc.photoselector.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.youku.pgc.photoselector.domain.PhotoSelectorDomain;
import com.youku.pgc.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the picker's photos, one PhotoPreview a page. Extras: "photos" (the
 * selection, a list of PhotoModel), or "album" (an album name) with "position" (the page to open).
 * A tap closes it.
 */
public class PhotoPreviewActivity extends Activity implements PhotoSelectorActivity.OnLocalReccentListener, View.OnClickListener {

	private ViewPager mViewPager;
	private List<PhotoModel> mPhotos = new ArrayList<PhotoModel>();
	private int mPosition;

	/**
	 * Pages are created and dropped as the pager scrolls. The PhotoPreview itself is the key
	 * object, which is why isViewFromObject compares by identity.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoPreview preview = new PhotoPreview(PhotoPreviewActivity.this);
			container.addView(preview);
			preview.loadImage(mPhotos.get(position));
			preview.setOnClickListener(PhotoPreviewActivity.this);
			return preview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mViewPager = new ViewPager(this);
		mViewPager.setBackgroundColor(0xFF000000);
		setContentView(mViewPager);
		// The adapter is set before any photos exist, so the pager has zero pages until
		// onPhotoLoaded fills mPhotos.
		mViewPager.setAdapter(mPagerAdapter);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
		} else if (extras.containsKey("photos")) {
			// With a ready list, mPosition is never read and stays 0, so the first photo opens.
			onPhotoLoaded((List<PhotoModel>) extras.getSerializable("photos"));
		} else {
			mPosition = extras.getInt("position");
			String album = extras.getString("album");
			PhotoSelectorDomain domain = new PhotoSelectorDomain(getApplicationContext());
			if (PhotoSelectorActivity.RECCENT_PHOTO.equals(album)) {
				domain.getReccent(this);
			} else {
				domain.getAlbum(album, this);
			}
		}
	}

	@Override
	public void onPhotoLoaded(List<PhotoModel> photoList) {
		mPhotos = photoList;
		mPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mPosition);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
