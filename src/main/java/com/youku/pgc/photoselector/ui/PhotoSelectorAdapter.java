/*
 * Builds the cells of a three-column photo grid from a list of PhotoModel, giving every cell the
 * same square size, worked out once from the screen width. Each model picks one of two view types.
 * A model with no original path gets the camera cell, inflated from a layout and wired to the
 * camera listener. Any other model gets a PhotoItem bound to the checked and click listeners.
 * update replaces the whole list.
 */
package com.youku.pgc.photoselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.youku.pgc.R;
import com.youku.pgc.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo grid, three square cells a row. A model without a path is the camera cell, whose
 * clicks go to the camera listener. Check boxes show only for action 1 (multi-selection).
 */
public class PhotoSelectorAdapter extends ArrayAdapter<PhotoModel> {

	private static final int COLUMNS = 3;
	private static final int TYPE_CAMERA = 0;
	private static final int TYPE_PHOTO = 1;

	private int itemWidth;
	private PhotoItem.onPhotoItemCheckedListener checkedListener;
	private PhotoItem.onItemClickListener clickListener;
	private View.OnClickListener cameraListener;
	private boolean checkable;

	public PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> models, int screenWidth,
			PhotoItem.onPhotoItemCheckedListener checkedListener, PhotoItem.onItemClickListener clickListener,
			View.OnClickListener cameraListener, int action) {
		super(context, 0, models);
		// the grid leaves 2dp between cells
		int spacing = (int) (2 * context.getResources().getDisplayMetrics().density);
		// For a 1080-pixel screen at density 3, spacing is 6 and each cell is (1080 - 12) / 3 =
		// 356 pixels wide.
		this.itemWidth = (screenWidth - spacing * (COLUMNS - 1)) / COLUMNS;
		this.checkedListener = checkedListener;
		this.clickListener = clickListener;
		this.cameraListener = cameraListener;
		this.checkable = action == 1;
	}

	public void update(List<PhotoModel> models) {
		clear();
		addAll(models);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getOriginalPath() == null ? TYPE_CAMERA : TYPE_PHOTO;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_CAMERA) {
			// A recycled camera cell is returned as it is, since its size and listener were set
			// when it was first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_camera, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
				convertView.setOnClickListener(cameraListener);
			}
			return convertView;
		}
		// The cast holds because the list only recycles a view into a position of the same view
		// type.
		PhotoItem item = (PhotoItem) convertView;
		if (item == null) {
			item = new PhotoItem(getContext(), checkedListener, clickListener, checkable);
			item.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		}
		item.setPhoto(getItem(position), position);
		return item;
	}
}
