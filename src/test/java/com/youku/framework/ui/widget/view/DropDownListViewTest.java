/*
 * Drives a DropDownListView that holds two data rows through synthetic touch events and direct
 * onScroll calls, counting listener calls in an array. The first test covers the pull header: a
 * short pull does nothing, a long one calls onRefresh once and later pulls are ignored until
 * stopRefresh resets the header, and turning pull refresh off removes the header. The second test
 * walks the footer through its states (load disabled, loading, failure with retry, no more data)
 * and checks which scroll positions start a load.
 */
package com.youku.framework.ui.widget.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.youku.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DropDownListViewTest {

    private DropDownListView list;
    /**
     * JUnit makes a new test instance for each test method, so these counts start at zero in each
     * test.
     */
    private final int[] calls = new int[3]; // refresh, load more, retry

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DropDownListView(activity);
        // getAdapter later returns the list's wrapped adapter: the tests read the header at
        // position 0 and the footer at the last position.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
        list.setXListViewListener(new DropDownListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }

            @Override
            public void onLoadMore() {
                calls[1]++;
            }
        });
        list.setOnRetryListener(new DropDownListView.OnRetryLister() {
            @Override
            public void onRetry() {
                calls[2]++;
            }
        });
    }

    private void pull(float distance) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, so the
        // move's y is the pull distance from a down at y 0.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, distance, 0));
        // The up lands where the move ended, so the release judges the distance reached by the
        // move alone.
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, distance, 0));
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pullingPastTheReleaseHeightRefreshesOnceUntilStopped() {
        // Position 0 of the wrapped adapter is the header row, not the first data row.
        View header = list.getAdapter().getView(0, null, list);
        View content = header.findViewById(R.id.xlistview_header_content);
        assertEquals(1, list.getHeaderViewsCount());

        pull(50); // 50 / 1.8 stays under the 60dp release height
        assertEquals(0, calls[0]);
        // After a short pull the header collapses back to zero height.
        assertEquals(0, content.getLayoutParams().height);

        // 300 / 1.8 is about 167, past the release height, so the release calls onRefresh and the
        // hint changes.
        pull(300);
        assertEquals(1, calls[0]);
        assertEquals("正在刷新…", text(header, R.id.xlistview_header_hint_textview));
        pull(300); // ignored while refreshing
        assertEquals(1, calls[0]);

        // stopRefresh restores the pull hint and collapses the header, so the next long pull
        // refreshes again.
        list.stopRefresh();
        assertEquals("下拉刷新", text(header, R.id.xlistview_header_hint_textview));
        assertEquals(0, content.getLayoutParams().height);
        pull(300);
        assertEquals(2, calls[0]);

        list.setPullRefreshEnable(false);
        // Turning pull refresh off removes the header from the list, and later pulls reach no
        // listener.
        assertEquals(0, list.getHeaderViewsCount());
        pull(300);
        assertEquals(2, calls[0]);
    }

    @Test
    public void footerFollowsTheLoadStateAndOffersRetryAfterAFailure() {
        list.setIsFooterReady(true);
        // With the footer marked ready, it is read as the last row of the wrapped adapter.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick(); // pull load is off by default
        // The arguments are first visible row, visible count and total: all four rows (header, two
        // data rows, footer) are on screen.
        list.onScroll(list, 0, 4, 4);
        assertEquals(0, calls[1]);

        list.setPullLoadEnable(true);
        // Once load is enabled, a click on the footer calls onLoadMore.
        footer.performClick();
        assertEquals(1, calls[1]);

        // While a load runs, neither a footer click nor reaching the end starts another.
        list.startLoadMore();
        assertEquals("加载中…", text(footer, R.id.xlistview_footer_hint_textview));
        footer.performClick();
        list.onScroll(list, 0, 4, 4);
        assertEquals(1, calls[1]);

        // After a failed load, reaching the end does not load, and a footer click calls onRetry
        // instead of onLoadMore.
        list.stopLoadMore(false);
        assertEquals("加载失败，点击重试", text(footer, R.id.xlistview_footer_hint_textview));
        list.onScroll(list, 0, 4, 4);
        footer.performClick();
        assertEquals(1, calls[1]);
        assertEquals(1, calls[2]);

        // With no more data marked, neither clicks nor scrolling start a load.
        list.setNoMoreData(true);
        assertEquals("没有更多了", text(footer, R.id.xlistview_footer_hint_textview));
        footer.performClick();
        list.onScroll(list, 0, 4, 4);
        assertEquals(1, calls[1]);

        list.stopLoadMore(); // no load was running: the end stays marked
        assertEquals("没有更多了", text(footer, R.id.xlistview_footer_hint_textview));
        list.startLoadMore(); // a refresh
        list.stopLoadMore();
        list.onScroll(list, 0, 3, 4); // last row not shown yet
        list.onScroll(list, 0, 2, 2); // header and footer only: no data rows
        assertEquals(1, calls[1]);
        // Rows 1 to 3 show the footer while data rows exist, so this scroll makes the second
        // onLoadMore call.
        list.onScroll(list, 1, 3, 4);
        assertEquals(2, calls[1]);
    }
}
