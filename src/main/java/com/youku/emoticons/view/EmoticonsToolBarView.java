/*
 * Set buttons and buttons added with addData share one list, mItems. A button's index in that list
 * is the position passed to clicks and to setToolBtnSelect. Fixed views sit outside that list: new
 * buttons are inserted before the right-hand fixed views, and left-hand ones are pushed to the
 * front.
 */
package com.youku.emoticons.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youku.emoticons.utils.EmoticonsKeyboardBuilder;
import com.youku.emoticons.utils.imageloader.ImageLoader;

/**
 * The row under the emoticon pages: one button per emoticon set (its first emoticon), buttons added by the app,
 * and fixed views at either end.
 */
public class EmoticonsToolBarView extends LinearLayout {
	public interface OnToolBarItemClickListener {
		void onToolBarItemClick(int position);
	}

	private static final int COLOR_SELECTED = 0xFFE0E0E0;
	/**
	 * Holds only the buttons, not the fixed views; a button's index here is its click and
	 * selection position.
	 */
	private List<ImageView> mItems = new ArrayList<ImageView>();
	/**
	 * Counts the fixed views at the right end, so new buttons can be inserted before them.
	 */
	private int mRightCount;
	private OnToolBarItemClickListener mItemClickListener;

	public EmoticonsToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnToolBarItemClickListener(OnToolBarItemClickListener l) {
		mItemClickListener = l;
	}

	public void setBuilder(EmoticonsKeyboardBuilder builder) {
		for (int i = 0; i < builder.mEmoticonSetList.size(); i++) {
			ImageView item = addItem();
			// An empty set still gets a button, but one with no image.
			if (!builder.mEmoticonSetList.get(i).isEmpty()) {
				ImageLoader.displayImage(builder.mEmoticonSetList.get(i).get(0).iconUri, item);
			}
		}
		// The buttons are appended after any that already exist, and the first button is selected.
		setToolBtnSelect(0);
	}

	public ImageView addData(int icon) {
		ImageView item = addItem();
		item.setImageResource(icon);
		return item;
	}

	public ImageView addData(int icon, OnClickListener l) {
		ImageView item = addData(icon);
		item.setOnClickListener(l);
		return item;
	}

	public void addFixedView(View view, boolean isRight) {
		if (isRight) {
			addView(view);
			mRightCount++;
		} else {
			// Each left-hand fixed view goes in front of those added before it.
			addView(view, 0);
		}
	}

	public void setToolBtnSelect(int position) {
		for (int i = 0; i < mItems.size(); i++) {
			// Colour 0 is transparent, which clears the highlight from the other buttons.
			mItems.get(i).setBackgroundColor(i == position ? COLOR_SELECTED : 0);
		}
	}

	private ImageView addItem() {
		ImageView item = new ImageView(getContext());
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		int padding = size / 6;
		item.setPadding(padding, padding, padding, padding);
		// The position is taken when the button is created, so fixed views added later do not
		// shift it.
		final int position = mItems.size();
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onToolBarItemClick(position);
				}
			}
		});
		mItems.add(item);
		// The insertion index is the number of children minus the right-hand fixed views, which
		// places the button before all of them.
		addView(item, getChildCount() - mRightCount, new LayoutParams(size, LayoutParams.MATCH_PARENT));
		return item;
	}
}
