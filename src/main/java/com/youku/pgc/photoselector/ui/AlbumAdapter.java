/*
 * Binds each AlbumModel to a recycled layout_album row, loading the cover from its file path with
 * ImageLoader.
 */
package com.youku.pgc.photoselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.pgc.R;
import com.youku.pgc.photoselector.model.AlbumModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The album list: cover, name, photo count, and a mark on the album shown.
 */
public class AlbumAdapter extends ArrayAdapter<AlbumModel> {

	public AlbumAdapter(Context context, ArrayList<AlbumModel> models) {
		// The row resource passed is 0 because getView below inflates layout_album itself.
		super(context, 0, models);
	}

	public void update(List<AlbumModel> models) {
		// ArrayAdapter's clear and addAll each notify observers while notifyOnChange is on, which
		// is its default.
		clear();
		addAll(models);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_album, parent, false);
		}
		AlbumModel album = getItem(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.iv_album_la);
		if (album.getRecent() != null) {
			ImageLoader.getInstance().displayImage("file://" + album.getRecent(), cover);
		} else {
			// Clears a recycled row's old cover when the album has no photo, as for an empty
			// all-photos album.
			cover.setImageDrawable(null);
		}
		((TextView) convertView.findViewById(R.id.tv_name_la)).setText(album.getName());
		((TextView) convertView.findViewById(R.id.tv_count_la)).setText(album.getCount() + "张");
		// Only the checked album shows the mark; the others hide it, so a reused row loses a stale
		// mark.
		convertView.findViewById(R.id.iv_index_la).setVisibility(album.isCheck() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
