/*
 * setBuilder builds every page up front as a GridView and records each page's set index in
 * mPageSets. A PagerAdapter then serves those fixed views. A page selection runs onPageChanged,
 * which compares the new page's set with the set of mOldPage. It reports positions relative to the
 * set's first page, so the indicator counts within one set. Both listeners are optional, but the
 * indicator listener must be set before setBuilder to receive the initial count.
 */
package com.youku.emoticons.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.youku.emoticons.R;
import com.youku.emoticons.bean.EmoticonBean;
import com.youku.emoticons.utils.EmoticonsKeyboardBuilder;
import com.youku.emoticons.utils.imageloader.ImageLoader;
import com.youku.emoticons.view.I.IView;

/**
 * The emoticon pages: each set of the builder runs over as many pages as it needs, each page a grid of
 * ROWS x COLUMNS keys whose last key deletes. Page moves are reported per set to the indicator listener, and a
 * move into another set to IView.onPageChangeTo.
 */
public class EmoticonsPageView extends ViewPager {
	public interface OnEmoticonsPageViewListener {
		void emoticonsPageViewInitFinish(int count);

		void emoticonsPageViewCountChanged(int count);

		void playTo(int position);

		void playBy(int oldPosition, int newPosition);
	}

	/**
	 * A grid of 3 by 7 holds 21 keys: 20 emoticons and the delete key.
	 */
	private static final int ROWS = 3;
	private static final int COLUMNS = 7;

	private OnEmoticonsPageViewListener mIndicatorListener;
	private IView mIViewListener;
	/**
	 * Indexes in mPages and mPageSets match; the two lists are always cleared and filled together.
	 */
	private List<GridView> mPages = new ArrayList<GridView>();
	/** The set index of each page. */
	private List<Integer> mPageSets = new ArrayList<Integer>();
	/**
	 * This is the index of the last selected page, used to notice when a move crosses into another
	 * set.
	 */
	private int mOldPage;

	public EmoticonsPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onPageChanged(position);
			}
		});
	}

	public void setOnIndicatorListener(OnEmoticonsPageViewListener l) {
		mIndicatorListener = l;
	}

	public void setIViewListener(IView l) {
		mIViewListener = l;
	}

	public void setBuilder(EmoticonsKeyboardBuilder builder) {
		mPages.clear();
		mPageSets.clear();
		// One delete bean, with eventType 1 and empty content, is shared by every page.
		EmoticonBean del = new EmoticonBean(1, ImageLoader.SCHEME_DRAWABLE + R.drawable.emoticons_del, "");
		int perPage = ROWS * COLUMNS - 1;
		for (int set = 0; set < builder.mEmoticonSetList.size(); set++) {
			List<EmoticonBean> beans = builder.mEmoticonSetList.get(set);
			// The from == 0 test gives even an empty set one page, holding only the delete key.
			// For example, 45 emoticons give from = 0, 20 and 40, so three pages of 20, 20 and 5
			// emoticons, each followed by delete.
			for (int from = 0; from == 0 || from < beans.size(); from += perPage) {
				List<EmoticonBean> keys = new ArrayList<EmoticonBean>(
						beans.subList(from, Math.min(beans.size(), from + perPage)));
				keys.add(del);
				mPages.add(newPage(keys));
				mPageSets.add(set);
			}
		}
		// The pages already exist, so instantiateItem just attaches the stored view and returns
		// it. That is why isViewFromObject can compare by identity.
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mPages.get(position));
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// mOldPage is reset to the first page, and the indicator receives the page count of set 0.
		mOldPage = 0;
		if (mIndicatorListener != null && !mPages.isEmpty()) {
			mIndicatorListener.emoticonsPageViewInitFinish(pageCount(0));
		}
	}

	/** Shows the first page of the set. */
	public void setPageSelect(int position) {
		// This takes a set index, not a page index. indexOf finds the set's first page, and an
		// unknown set gives -1 and changes nothing.
		int page = mPageSets.indexOf(position);
		if (page >= 0) {
			setCurrentItem(page);
		}
	}

	private int pageCount(int set) {
		// This depends on each set's pages being contiguous, which the loop in setBuilder ensures.
		// For mPageSets [0,0,0,1], set 0 gives 2 - 0 + 1 = 3.
		return mPageSets.lastIndexOf(set) - mPageSets.indexOf(set) + 1;
	}

	private void onPageChanged(int page) {
		// For mPageSets [0,0,0,1,1], moving from page 2 to 3 changes the set, so the indicator
		// gets count 2 and playTo(0), and onPageChangeTo(1) follows. Moving from page 3 to 4 gives
		// playBy(0, 1).
		int set = mPageSets.get(page);
		int first = mPageSets.indexOf(set);
		if (set != mPageSets.get(mOldPage)) {
			if (mIndicatorListener != null) {
				mIndicatorListener.emoticonsPageViewCountChanged(pageCount(set));
				mIndicatorListener.playTo(page - first);
			}
			if (mIViewListener != null) {
				mIViewListener.onPageChangeTo(set);
			}
		} else if (mIndicatorListener != null) {
			mIndicatorListener.playBy(mOldPage - first, page - first);
		}
		mOldPage = page;
	}

	private GridView newPage(final List<EmoticonBean> keys) {
		GridView grid = new GridView(getContext());
		grid.setNumColumns(COLUMNS);
		// Keys are 48dp tall, with a sixth of that (8dp) as padding on every side.
		final int size = (int) (48 * getResources().getDisplayMetrics().density);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return keys.size();
			}

			@Override
			public Object getItem(int position) {
				return keys.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = (ImageView) convertView;
				if (view == null) {
					view = new ImageView(getContext());
					view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
					view.setPadding(size / 6, size / 6, size / 6, size / 6);
				}
				EmoticonBean bean = keys.get(position);
				ImageLoader.displayImage(bean.iconUri, view);
				// This runs on every bind, reused views included, not once per bean.
				if (mIViewListener != null) {
					mIViewListener.onItemDisplay(bean);
				}
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mIViewListener != null) {
					// The delete key comes through here as well; the listener tells it apart by
					// eventType.
					mIViewListener.onItemClick(keys.get(position));
				}
			}
		});
		return grid;
	}
}
