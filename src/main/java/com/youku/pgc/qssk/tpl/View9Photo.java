/*
 * Image grid of up to nine thumbnails arranged in three rows of three, built from the children
 * that the layout adds. addView collects each LinearLayout row into mList and each RelativeLayout
 * cell into mList2, so cells are numbered row by row. setPhotoPath then shows only the rows and
 * cells needed and loads the thumbnails. Tapping a cell passes its index to the listener from
 * setOnItemClickListener, or, if none is set, opens ImageShowWindow at that image.
 */
package com.youku.pgc.qssk.tpl;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.youku.framework.utils.ImageUtils;
import com.youku.pgc.qssk.window.ImageShowWindow;
import com.youku.pgc.utils.ImageDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片集合展示，九宫格样式
 */
@TargetApi(11)
public class View9Photo extends LinearLayout implements
		android.view.View.OnClickListener {

	List<String> mPhotos;
	List<String> mThumbs;
	
	List<View> mList = new ArrayList<View>(3);
	List<RelativeLayout> mList2 = new ArrayList<RelativeLayout>(9);
	
	public View9Photo(Context context) {
        super(context);
    }
	public View9Photo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	public View9Photo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	/**
	 * A row is scanned for cells at the moment it is added, and each cell it holds then gets this
	 * view as its click listener.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);

		if (child instanceof LinearLayout) {
			mList.add(child);
			
			int count = ((LinearLayout) child).getChildCount();
			for (int i = 0; i < count; i++) {
				View view = ((LinearLayout) child).getChildAt(i);
				if (view instanceof RelativeLayout) {
					mList2.add((RelativeLayout) view);
					view.setOnClickListener(this);
				}
			}
		}
	}

	public void setPhotoPath(List<String> photos, List<String> thumbs) {
		mPhotos = photos;
		mThumbs = thumbs;		
		reset();
	}

	/**
	 * Needs at least three rows and nine cells to have been collected. For example, 4 thumbs gives
	 * ceil(4/3) = 2 rows: the third row is hidden, cells 0 to 3 are shown, and cells 4 and 5 are
	 * hidden. Cells inside a hidden row are not touched.
	 */
	protected void reset() {
		int count = (mThumbs == null ? 0 : mThumbs.size());
		int line = (int) Math.ceil(count / 3f); //计算布局中需要显示的行数(一行3张图)
		
		/* 控制行的显示 */
		for (int i=0; i<3;  i++) {
			if (i >= line) {
				mList.get(i).setVisibility(View.GONE);
			} 
			else {
				mList.get(i).setVisibility(View.VISIBLE);

				/* 控制每行中图片的显示 */
				for (int x = i*3; x < i*3+3; x++) {
					if (x >= count) {
						mList2.get(x).setVisibility(View.GONE);
					} 
					else {
						mList2.get(x).setVisibility(View.VISIBLE);
					}
				}
			}
		}

		/* 显示图片 */
		if (mThumbs != null) {
			// Caps the count at nine cells. Child 0 of each cell is the thumbnail, and child 1 is
			// shown only when the full photo URL is a GIF, so mPhotos must have at least as many
			// entries as mThumbs.
			for (int x=0; x<count && x<9; x++) {
				ImageDisplayHelper.displayImage(mThumbs.size() > x ? mThumbs.get(x) : null, (ImageView) mList2.get(x).getChildAt(0), ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
				if (mPhotos.get(x) != null) {
					if (ImageUtils.isGifUrl(mPhotos.get(x))) {
						mList2.get(x).getChildAt(1).setVisibility(View.VISIBLE);
					}
					else {
						mList2.get(x).getChildAt(1).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The cell's position in mList2 serves as both position and id, with a null parent view.
		Integer id = Integer.valueOf(mList2.indexOf(v));
		if (listener != null) {
			listener.onItemClick(null, v, id, id);
		}
		else {
			ImageShowWindow mImageShowWindow = new ImageShowWindow(getContext());
			mImageShowWindow.showImages(mPhotos, mThumbs, id);
		}
	}

	AdapterView.OnItemClickListener listener;
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

}
