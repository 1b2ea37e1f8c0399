/*
 * Checks that a GestureViewFlipper with three children reports the index of the child it shows
 * after each showNext and showPrevious, wrapping at both ends.
 */
package com.youku.framework.ui.widget.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GestureViewFlipperTest {

    @Test
    public void everyFlipReportsTheShownChildWrappingAround() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GestureViewFlipper flipper = new GestureViewFlipper(activity);
        for (int i = 0; i < 3; i++) {
            flipper.addView(new View(activity));
        }
        // The listener is set after the children are added, so only the four flips are recorded.
        final List<Integer> shown = new ArrayList<Integer>();
        flipper.setOnFocusChangedListener(new GestureViewFlipper.FlipperFocusChangedListener() {
            @Override
            public void onFlipperChanged(int index) {
                shown.add(index);
            }
        });
        // Starting at child 0, three steps forward give 1, 2, then 0 after the wrap, and one step
        // back from 0 wraps to 2.
        flipper.showNext();
        flipper.showNext();
        flipper.showNext();
        flipper.showPrevious();
        assertEquals("[1, 2, 0, 2]", shown.toString());
    }
}
