package com.youku.framework.ui.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.framework.R;

/**
 * ListView with pull-down refresh in a header row and a load-more footer.
 *
 * The header row is there while pull refresh is enabled (the default), so item positions are one
 * ahead of the data. Pulling it down past its release height and letting go calls onRefresh;
 * stopRefresh closes it. The footer is added by setIsFooterReady(true) and shows the load state
 * that the caller sets: startLoadMore, stopLoadMore (done or failed), setNoMoreData. A tap on a
 * failed footer calls the retry listener; a tap on an idle one, or reaching the bottom while
 * auto-load is on, loads more when pull load is enabled.
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnRetryLister {
        void onRetry();
    }

    private static final int HEADER_NORMAL = 0;
    private static final int HEADER_READY = 1;
    private static final int HEADER_REFRESHING = 2;

    private static final int FOOTER_NORMAL = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_FAILED = 2;
    private static final int FOOTER_NO_MORE = 3;

    /** The header grows by the finger's travel divided by this. */
    private static final float PULL_RATIO = 1.8f;

    /** Whether reaching the bottom starts loading more by itself (attr isAutoLoadOnBottom). */
    protected boolean mAutoLoadMore;
    private boolean mPullRefreshEnable;
    private boolean mPullLoadEnable;
    private boolean mFooterReady;
    private IXListViewListener mListener;
    private OnRetryLister mRetryListener;
    private OnScrollListener mScrollListener;

    private final View mHeaderView;
    private final View mHeaderContent;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final View mHeaderProgress;
    private final int mReleaseHeight;
    private int mHeaderState = HEADER_NORMAL;
    private float mLastY = -1;

    private final View mFooterView;
    private final TextView mFooterHint;
    private final View mFooterProgress;
    private int mFooterState = FOOTER_NORMAL;

    public DropDownListView(Context context) {
        this(context, null);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mReleaseHeight = getResources().getDimensionPixelSize(R.dimen.drop_down_list_header_release_min_distance);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFooterState == FOOTER_FAILED && mRetryListener != null) {
                    mRetryListener.onRetry();
                } else if (mFooterState == FOOTER_NORMAL && canLoadMore()) {
                    loadMore();
                }
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.drop_down_list_attr);
        setPullRefreshEnable(a.getBoolean(R.styleable.drop_down_list_attr_isDropDownStyle, true));
        mPullLoadEnable = a.getBoolean(R.styleable.drop_down_list_attr_isOnBottomStyle, false);
        mAutoLoadMore = a.getBoolean(R.styleable.drop_down_list_attr_isAutoLoadOnBottom, true);
        a.recycle();
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setOnRetryListener(OnRetryLister listener) {
        mRetryListener = listener;
    }

    /**
     * Adds or removes the header row.
     */
    public void setPullRefreshEnable(boolean enable) {
        if (enable && !mPullRefreshEnable) {
            addHeaderView(mHeaderView, null, false);
        } else if (!enable && mPullRefreshEnable) {
            removeHeaderView(mHeaderView);
        }
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    /**
     * Whether reaching the bottom loads more by itself.
     */
    public void setAutoLoadMoreEnable(boolean enable) {
        mAutoLoadMore = enable;
    }

    /**
     * Adds or removes the footer row.
     */
    public void setIsFooterReady(boolean ready) {
        if (ready && !mFooterReady) {
            addFooterView(mFooterView, null, false);
        } else if (!ready && mFooterReady) {
            removeFooterView(mFooterView);
        }
        mFooterReady = ready;
    }

    public void setRefreshTime(String time) {
        if (!TextUtils.equals(time, mHeaderTime.getText())) {
            mHeaderTime.setText(time);
        }
    }

    /**
     * Ends a refresh and closes the header.
     */
    public void stopRefresh() {
        setHeaderState(HEADER_NORMAL);
        setHeaderHeight(0);
    }

    public void startLoadMore() {
        setFooterState(FOOTER_LOADING);
    }

    /**
     * Ends a load. A footer that says there is no more stays so until a load starts again: screens
     * that end each failed load this way, then mark the end, would otherwise lay the list out again.
     */
    public void stopLoadMore() {
        if (mFooterState != FOOTER_NO_MORE) {
            setFooterState(FOOTER_NORMAL);
        }
    }

    /**
     * A failed load leaves the footer offering a retry.
     */
    public void stopLoadMore(boolean success) {
        setFooterState(success ? FOOTER_NORMAL : FOOTER_FAILED);
    }

    public void setNoMoreData(boolean noMore) {
        setFooterState(noMore ? FOOTER_NO_MORE : FOOTER_NORMAL);
    }

    /**
     * Whether the footer and the bottom may start loading more.
     */
    protected boolean canLoadMore() {
        return mPullLoadEnable;
    }

    protected void loadMore() {
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Only a list with data rows, whose last row shows, loads more.
        if (mAutoLoadMore && mFooterState == FOOTER_NORMAL && canLoadMore()
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPullRefreshEnable && mHeaderState != HEADER_REFRESHING) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mLastY < 0) {
                        mLastY = ev.getRawY();
                    }
                    float dy = ev.getRawY() - mLastY;
                    mLastY = ev.getRawY();
                    int height = mHeaderContent.getLayoutParams().height;
                    if (getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                        height = Math.max(0, height + (int) (dy / PULL_RATIO));
                        setHeaderHeight(height);
                        setHeaderState(height > mReleaseHeight ? HEADER_READY : HEADER_NORMAL);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    mLastY = -1;
                    break;
                default:
                    mLastY = -1;
                    if (mHeaderState == HEADER_READY) {
                        setHeaderState(HEADER_REFRESHING);
                        setHeaderHeight(mReleaseHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    // The setters below leave an unchanged header or footer alone: setting its text again lays the
    // list out, and a list whose scroll callback loads more (and so sets them again) would do that
    // frame after frame.
    private void setHeaderHeight(int height) {
        if (mHeaderContent.getLayoutParams().height == height) {
            return;
        }
        mHeaderContent.getLayoutParams().height = height;
        mHeaderContent.requestLayout();
    }

    private void setHeaderState(int state) {
        if (state == mHeaderState) {
            return;
        }
        mHeaderState = state;
        mHeaderProgress.setVisibility(state == HEADER_REFRESHING ? VISIBLE : GONE);
        mHeaderHint.setText(state == HEADER_READY ? R.string.xlistview_header_hint_ready
                : state == HEADER_REFRESHING ? R.string.xlistview_header_hint_loading
                : R.string.xlistview_header_hint_normal);
    }

    private void setFooterState(int state) {
        if (state == mFooterState) {
            return;
        }
        mFooterState = state;
        mFooterProgress.setVisibility(state == FOOTER_LOADING ? VISIBLE : GONE);
        mFooterHint.setText(state == FOOTER_LOADING ? R.string.drop_down_list_footer_loading_text
                : state == FOOTER_FAILED ? R.string.drop_down_list_footer_retry_text
                : state == FOOTER_NO_MORE ? R.string.drop_down_list_footer_no_more_text
                : R.string.xlistview_footer_hint_normal);
    }
}
