/*
 * Checks that FlowLayout places margined children left to right, wraps to a new row when the width
 * inside its padding runs out, takes its height from the rows, and gives a GONE child no room. The
 * layout is measured at an exact 140 px width with unbounded height and then laid out, so getLeft
 * and getTop read final child positions.
 */
package com.youku.pgc.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlowLayoutTest {

    /** Chips with 10 px margins, as SearchWindow adds its hot words, wrap into rows. */
    @Test
    public void childrenWrapIntoRowsWithinThePadding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowLayout flow = new FlowLayout(activity);
        flow.setPadding(5, 5, 5, 5);
        int[][] sizes = {{40, 20}, {40, 30}, {40, 20}, {150, 20}};
        for (int[] s : sizes) {
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(s[0], s[1]);
            // Each child then needs its size plus 20 px on each axis, so a 40x20 chip takes 60x40.
            lp.leftMargin = lp.rightMargin = lp.topMargin = lp.bottomMargin = 10;
            flow.addView(new View(activity), lp);
        }
        // 130 px inside the padding: two 60 px chips fit, the third wraps, the wide fourth gets a row
        flow.measure(View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 140, flow.getMeasuredHeight());

        // Left and top pairs: 5 padding + 10 margin = 15; the second chip at 15 + 40 + 10 + 10 =
        // 75; row two at 5 + 50 + 10 = 65; the 170 px wide fourth at 5 + 50 + 40 + 10 = 105.
        int[][] expected = {{15, 15}, {75, 15}, {15, 65}, {15, 105}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("left of " + i, expected[i][0], flow.getChildAt(i).getLeft());
            assertEquals("top of " + i, expected[i][1], flow.getChildAt(i).getTop());
        }
        // rows of 50, 40 and 40 px with their margins, plus the padding
        assertEquals(5 + 50 + 40 + 40 + 5, flow.getMeasuredHeight());

        // With the second chip gone, the third fits beside the first on row one.
        flow.getChildAt(1).setVisibility(View.GONE);
        flow.measure(View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 140, flow.getMeasuredHeight());
        assertEquals(75, flow.getChildAt(2).getLeft());
        assertEquals(15, flow.getChildAt(2).getTop());
    }
}
