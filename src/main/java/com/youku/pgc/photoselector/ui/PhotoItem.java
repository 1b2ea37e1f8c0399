/*
 * Inflates layout_photoitem into itself and relays two user actions to its owner: taps on the
 * picture go to the click listener with the cell's position, and check box changes go to the
 * checked listener, which decides the final state. setPhoto rebinds a recycled cell and updates
 * the box under the isBinding flag, so rebinding raises no callback.
 */
package com.youku.pgc.photoselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.pgc.R;
import com.youku.pgc.photoselector.model.PhotoModel;

/**
 * One cell of the photo grid: the picture and, when the picker collects a selection, its check box.
 */
public class PhotoItem extends FrameLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	public interface onPhotoItemCheckedListener {
		/** Returns the state the box must show: false refuses a check. */
		public boolean onCheckedChanged(PhotoModel model, CompoundButton buttonView, boolean isChecked);
	}

	public interface onItemClickListener {
		public void onItemClick(int position, PhotoModel model);
	}

	private ImageView ivPhoto;
	private CheckBox cbPhoto;
	private onPhotoItemCheckedListener checkedListener;
	private onItemClickListener clickListener;
	private PhotoModel photo;
	private int position;
	/** Set while the box is changed by code, so no selection change is reported. */
	private boolean isBinding;

	public PhotoItem(Context context, onPhotoItemCheckedListener checkedListener, onItemClickListener clickListener, boolean checkable) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_photoitem, this, true);
		this.checkedListener = checkedListener;
		this.clickListener = clickListener;
		ivPhoto = (ImageView) findViewById(R.id.iv_photo_lpsi);
		cbPhoto = (CheckBox) findViewById(R.id.cb_photo_lpsi);
		cbPhoto.setVisibility(checkable ? View.VISIBLE : View.GONE);
		cbPhoto.setOnCheckedChangeListener(this);
		ivPhoto.setOnClickListener(this);
	}

	public void setPhoto(PhotoModel photo, int position) {
		this.photo = photo;
		this.position = position;
		setChecked(photo.isChecked());
		ImageLoader.getInstance().displayImage("file://" + photo.getOriginalPath(), ivPhoto);
	}

	private void setChecked(boolean checked) {
		isBinding = true;
		cbPhoto.setChecked(checked);
		isBinding = false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isBinding) {
			return;
		}
		// The listener may refuse the change: if it returns false for a new check, the box is
		// reset under isBinding, so the reset raises no second callback.
		boolean checked = checkedListener.onCheckedChanged(photo, buttonView, isChecked);
		if (checked != isChecked) {
			setChecked(checked);
		}
		// The model keeps the state the listener returned, not the one the user asked for, so a
		// later rebind shows the accepted state.
		photo.setChecked(checked);
	}

	@Override
	public void onClick(View v) {
		// Only the picture listens for clicks, so taps on the check box do not reach this.
		clickListener.onItemClick(position, photo);
	}
}
