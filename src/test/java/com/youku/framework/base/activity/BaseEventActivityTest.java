/*
 * Checks that BaseEventActivity stays registered on the default EventBus from setup to destroy. It
 * counts ActivityResultEvent deliveries through three lifecycle stages: after setup, after pause
 * and stop, and after destroy.
 */
package com.youku.framework.base.activity;

import static org.junit.Assert.assertEquals;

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
public class BaseEventActivityTest {

    public static class ResultActivity extends BaseEventActivity {
        /**
         * Counts deliveries to onEventMainThread.
         */
        int received;

        public void onEventMainThread(ActivityResultEvent event) {
            received++;
        }
    }

    @Test
    public void receivesEventsFromCreateToDestroyEvenInTheBackground() {
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class).setup();
        // Posted on the test's main thread, the event is delivered before post returns, so the
        // count can be checked at once.
        EventBus.getDefault().post(new ActivityResultEvent(0, 1, 0, null));
        assertEquals(1, controller.get().received);

        controller.pause().stop();
        EventBus.getDefault().post(new ActivityResultEvent(0, 1, 0, null));
        // Still delivered while paused and stopped: registration lasts beyond onPause and onStop.
        assertEquals(2, controller.get().received);

        controller.destroy();
        EventBus.getDefault().post(new ActivityResultEvent(0, 1, 0, null));
        // After destroy the count stays 2, so the activity has unregistered.
        assertEquals(2, controller.get().received);
    }
}
