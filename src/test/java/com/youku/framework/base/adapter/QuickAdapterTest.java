/*
 * Tests QuickAdapter's row binding, view reuse and listener setup. It uses an anonymous subclass
 * that fills the row text in convert and counts setListener calls. It then checks that a recycled
 * row is rebound without a second listener setup. It also checks that the adapter reads the
 * caller's list itself.
 */
package com.youku.framework.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuickAdapterTest {

    @Test
    public void bindsTheCallersListAndSetsListenersOncePerRowView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        List<String> items = new ArrayList<String>(Arrays.asList("a", "b"));
        // An array so the anonymous subclass can increment a captured final variable.
        final int[] listenerCalls = new int[1];
        QuickAdapter<String> adapter = new QuickAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(android.R.id.text1, item);
            }

            @Override
            protected void setListener(BaseAdapterHelper helper) {
                listenerCalls[0]++;
            }
        };

        // A null convertView makes the adapter inflate a new row, which triggers convert and the
        // single setListener call.
        View row = adapter.getView(0, null, parent);
        assertEquals("a", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Passing the row back returns that same view, rebound to the item at position 1.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("b", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Still one call: reusing a row view does not set its listeners again.
        assertEquals(1, listenerCalls[0]);

        // the list is the caller's: changes show after notifyDataSetChanged
        items.add("c");
        // The count follows the caller's list with no adapter call, so the adapter does not copy
        // the list.
        assertEquals(3, adapter.getCount());
        assertEquals("c", adapter.getItem(2));
    }
}
