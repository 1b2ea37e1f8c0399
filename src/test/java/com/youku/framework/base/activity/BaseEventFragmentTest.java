/*
 * Checks that BaseEventFragment stays registered on the default EventBus while its host activity
 * is paused and stopped. It also checks that the fragment stops receiving events once the host is
 * destroyed. Deliveries are counted with a subclass that handles ActivityResultEvent.
 */
package com.youku.framework.base.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.youku.framework.events.ActivityResultEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseEventFragmentTest {

    public static class ResultFragment extends BaseEventFragment {
        int received;

        public void onEventMainThread(ActivityResultEvent event) {
            // Counts ActivityResultEvent deliveries.
            received++;
        }
    }

    @Test
    public void receivesEventsFromCreateToDestroyEvenInTheBackground() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ResultFragment fragment = new ResultFragment();
        // commitNow attaches the fragment at once, so it is created and registered before the
        // first post.
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

        EventBus.getDefault().post(new ActivityResultEvent(0, 1, 0, null));
        assertEquals(1, fragment.received);

        controller.pause().stop();
        EventBus.getDefault().post(new ActivityResultEvent(0, 1, 0, null));
        // The fragment follows its host through pause and stop and still receives the event.
        assertEquals(2, fragment.received);

        controller.destroy();
        EventBus.getDefault().post(new ActivityResultEvent(0, 1, 0, null));
        // Destroying the host destroys the fragment, which no longer counts events.
        assertEquals(2, fragment.received);
    }
}
