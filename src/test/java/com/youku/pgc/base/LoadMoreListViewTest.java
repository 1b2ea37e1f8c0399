/*
 * Drives a LoadMoreListView's footer through a CloudApiDataset of conversation lists that the
 * local server answers. A click on the footer shows the loading hint, and when the first page
 * comes back empty the hint turns to the no-more text. The dataset's listener is the only link
 * from the data source to the list, so what the footer shows follows from which callback fires.
 */
package com.youku.pgc.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.base.BaseCloudDataSource;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.qssk.user.User;

import localserver.LocalServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LocalServerTestRunner.class)
public class LoadMoreListViewTest {

    /**
     * Idles the main looper, where answers arrive, while the hint still shows the given text, for
     * at most 500 rounds of 10 ms (about 5 s). It returns without failing, so the caller's
     * assertion catches a timeout.
     */
    private static void idleWhile(TextView hint, String text) throws InterruptedException {
        for (int i = 0; i < 500 && hint.getText().toString().equals(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void idleFooterLoadsFromTheBoundDataSourceUntilItHasNoMore() throws Exception {
        // Waits the same way, up to about 5 s, until the token requested at the start is there.
        for (int i = 0; i < 500 && !User.isHasUserToken(); i++) { // the start's device token
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LoadMoreListView list = new LoadMoreListView(activity, null);
        list.setIsFooterReady(true);
        // the footer follows the data source, as on the discover page
        CloudApiDataset dataset = new CloudApiDataset(new CloudApiDataset.DataSourceListener() {
            @Override
            public void onLoadMore(EApi api) {
                list.startLoadMore();
            }

            @Override
            public void onLoadDataSuccess(EApi api) {
                list.stopLoadMore();
            }

            @Override
            public void onLoadDataFailed(EApi api, CloudApiDataset.DataSourceError error) {
                // Only a NODATA failure sets no-more data; any other failure clears it.
                list.setNoMoreData(error == CloudApiDataset.DataSourceError.NODATA);
            }
        }, new ConversationReqs.List());
        BaseCloudDataSource source = new BaseCloudDataSource(dataset);
        list.bindDataSource(source);
        list.setAdapter(new BaseAdapter(activity, source));

        // The footer is the adapter's last item, so its view is fetched at count - 1.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        TextView hint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        footer.performClick();
        assertEquals("加载中…", hint.getText().toString());
        idleWhile(hint, "加载中…");
        // the device's user has no conversations: the first page is empty
        assertEquals("没有更多了", hint.getText().toString());
    }
}
