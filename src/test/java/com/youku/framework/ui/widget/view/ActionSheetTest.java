/*
 * Shows an action sheet with two other buttons and a cancel button inside a real fragment
 * activity, clicks its views by tag and records each listener call as a string in a shared list.
 * The helper show builds and shows the sheet, then drains the main looper so its views are in the
 * window before it returns. The helper click performs a click and drains again, so the dismissal
 * has finished before anything is asserted. The list is cleared between the three rounds.
 */
package com.youku.framework.ui.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionSheetTest {

    /**
     * Entries keep call order, so one string comparison checks both which callbacks ran and that
     * the click came before the dismiss.
     */
    private final List<String> events = new ArrayList<String>();

    private View show(FragmentActivity activity, boolean cancelableOutside) {
        // The other titles take indexes in the order given: tag 1 is the second button and reports
        // index 1.
        ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                .setOtherButtonTitles("删除", "举报").setCancelButtonTitle(android.R.string.cancel)
                .setCancelableOnTouchOutside(cancelableOutside)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        // isCancel is false after another button is clicked and true after the
                        // cancel button or an outside touch, as the assertions show.
                        events.add("dismiss " + isCancel);
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        events.add("click " + index);
                    }
                }).show();
        // Showing queues work on the main looper, and idle runs it so the sheet's views can be
        // found in the decor view.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    private static void click(View decor, int tag) {
        // The int is boxed, and the match is on the tag; if no view carries it, findViewWithTag
        // returns null and this call throws.
        decor.findViewWithTag(tag).performClick();
        // Runs the work queued by the click, such as the dismissal, before the caller asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsReachTheListenerWithTheirIndexAndCancelDismissesOnly() {
        // setup takes the activity through create, start and resume, so its fragment manager can
        // show the sheet.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View decor = show(activity, false);
        click(decor, 1);
        assertEquals("[click 1, dismiss false]", events.toString());
        // After dismissal the sheet's tagged views are gone from the window.
        assertNull(decor.findViewWithTag(1));

        events.clear();
        // Reuses the first decor view, since the new sheet shows in the same window.
        show(activity, false);
        click(decor, -2); // the dimmed screen, not cancelable
        // The sheet is still up, and no event was recorded for the background click.
        assertNotNull(decor.findViewWithTag(0));
        click(decor, -1); // the cancel button
        assertEquals("[dismiss true]", events.toString());

        events.clear();
        // With cancel on outside touch enabled, the same background click now dismisses as a
        // cancel.
        show(activity, true);
        click(decor, -2);
        assertEquals("[dismiss true]", events.toString());
        assertNull(decor.findViewWithTag(0));
    }
}
