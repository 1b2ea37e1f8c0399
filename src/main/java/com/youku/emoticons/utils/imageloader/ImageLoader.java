package com.youku.emoticons.utils.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Loads the emoticon images. The app routes the loading through its own image loader with
 * setDisplayImageListener; without a listener the "drawable://" URIs of the shipped set load from the resources.
 */
public class ImageLoader {
	public static final String SCHEME_DRAWABLE = "drawable://";

	public interface DisplayImageListener {
		void onDisplayEm(String url, ImageView imgFace);

		Drawable getDrawable(String imageUri);
	}

	private static DisplayImageListener sListener;

	public static void setDisplayImageListener(DisplayImageListener listener) {
		sListener = listener;
	}

	public static void displayImage(String uri, ImageView imageView) {
		if (sListener != null) {
			sListener.onDisplayEm(uri, imageView);
		} else {
			imageView.setImageDrawable(getDrawable(imageView.getContext(), uri));
		}
	}

	public static Drawable getDrawable(Context context, String uri) {
		if (sListener != null) {
			return sListener.getDrawable(uri);
		}
		int id = Integer.parseInt(uri.substring(SCHEME_DRAWABLE.length()));
		return context.getResources().getDrawable(id);
	}
}
