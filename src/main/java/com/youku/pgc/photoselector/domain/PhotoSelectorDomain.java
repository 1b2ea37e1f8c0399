/*
 * Queries MediaStore's external image table on a new worker thread for each request and posts the
 * result to a listener through a main-looper Handler. getReccent and getAlbum share loadPhotos and
 * differ only in the selection; updateAlbum scans every image once and groups rows by bucket. All
 * queries sort newest first, and the grouping relies on that order.
 */
package com.youku.pgc.photoselector.domain;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.youku.pgc.photoselector.model.AlbumModel;
import com.youku.pgc.photoselector.model.PhotoModel;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's photos and albums from MediaStore, newest first. Queries run on a worker
 * thread and the listeners are called on the main thread.
 */
public class PhotoSelectorDomain {

	/**
	 * Rows are read with column 0 as the file path and column 1 as the bucket name, so this order
	 * must match the getString indexes.
	 */
	private static final String[] PROJECTION = { MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
	private static final String ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";

	private ContentResolver mResolver;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public PhotoSelectorDomain(Context context) {
		mResolver = context.getContentResolver();
	}

	/** Every photo of every album. */
	public void getReccent(PhotoSelectorActivity.OnLocalReccentListener listener) {
		loadPhotos(null, null, listener);
	}

	/** The photos of the album with this name. */
	public void getAlbum(String name, PhotoSelectorActivity.OnLocalReccentListener listener) {
		loadPhotos(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { name }, listener);
	}

	/**
	 * The album list: first the checked "all photos" album, then one album per bucket, ordered by
	 * their newest photo. Each cover is the album's newest photo.
	 */
	public void updateAlbum(final PhotoSelectorActivity.OnLocalAlbumListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AlbumModel> albums = new ArrayList<AlbumModel>();
				// Keeps buckets in first-seen order; because rows come newest first, a bucket's
				// first row is its newest photo, which becomes its cover and fixes its place in
				// the list.
				LinkedHashMap<String, AlbumModel> buckets = new LinkedHashMap<String, AlbumModel>();
				AlbumModel all = null;
				Cursor cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, ORDER);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						String bucket = cursor.getString(1);
						// The first row overall is the newest photo, so it becomes the cover of
						// the all-photos album, whose count starts at 0 because the next line
						// counts this row.
						if (all == null) {
							all = new AlbumModel(PhotoSelectorActivity.RECCENT_PHOTO, 0, path, true);
						}
						all.increaseCount();
						AlbumModel album = buckets.get(bucket);
						if (album == null) {
							// Starts at 1 because this row is the bucket's first photo; a null
							// bucket name is a valid key, so such photos share one album.
							buckets.put(bucket, new AlbumModel(bucket, 1, path, false));
						} else {
							album.increaseCount();
						}
					}
					cursor.close();
				}
				// With no rows or no cursor the list still holds the all-photos album, with count
				// 0 and no cover.
				if (all == null) {
					all = new AlbumModel(PhotoSelectorActivity.RECCENT_PHOTO, 0, null, true);
				}
				albums.add(all);
				albums.addAll(buckets.values());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onAlbumLoaded(albums);
					}
				});
			}
		}).start();
	}

	private void loadPhotos(final String selection, final String[] args,
			final PhotoSelectorActivity.OnLocalReccentListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<PhotoModel> photos = new ArrayList<PhotoModel>();
				// A null selection and null arguments match every image; when the cursor is null
				// the listener still gets an empty list.
				Cursor cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args, ORDER);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						photos.add(new PhotoModel(cursor.getString(0)));
					}
					cursor.close();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onPhotoLoaded(photos);
					}
				});
			}
		}).start();
	}
}
