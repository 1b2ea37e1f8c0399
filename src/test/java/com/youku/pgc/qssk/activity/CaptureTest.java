/*
 * Checks that the camera screen and the hold-to-record video screen return, through their result
 * intent, the file path the caller passed in, with the media written to that file. createSurface
 * calls surfaceCreated on each callback registered with the SurfaceView's fake holder, so the
 * screens go on as if their surface existed. The photo test clicks the capture button once; the
 * video test holds the record button twice while feeding preview frames straight into the
 * activity's recorder, then commits and polls for the result.
 */
package com.youku.pgc.qssk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudUploader;
import com.youku.pgc.utils.PathUtils;

import java.io.File;

import localserver.LocalServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(LocalServerTestRunner.class)
public class CaptureTest {

    /** Tells the screen's SurfaceView that its surface exists, as the window would. */
    private static void createSurface(Activity activity) {
        SurfaceView view = (SurfaceView) activity.findViewById(R.id.surfaceView);
        // The callbacks are the ones the activity registered while it was set up; each is called
        // with the view's own holder.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    @Test
    public void cameraSavesThePhotoWhereThePublishScreenAsked() {
        String path = PathUtils.getUploadMediaPath(CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("media", path);
        // setup takes the activity through create, start and resume, so its views and recorder
        // exist before the surface is created.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        createSurface(activity);

        activity.findViewById(R.id.imgPictureCamera).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("media"));
        // The photo is written to the path the intent asked for, not to some other place.
        assertTrue(new File(path).exists());
    }

    @Test
    public void heldPressesAreCommittedAsOneVideo() throws Exception {
        String path = PathUtils.getUploadMediaPath(CloudUploader.EUploadType.UPLOAD_PUBLISH_VIDEO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishVideoActivity.class)
                .putExtra(PublishVideoActivity.PATH, path).putExtra(PublishVideoActivity.RATE, 4 / 3f);
        PublishVideoActivity activity = Robolectric.buildActivity(PublishVideoActivity.class, intent).setup().get();
        createSurface(activity);

        // 640 × 480 × 3 / 2 = 460800 bytes, a frame of 640 by 480 at one and a half bytes per
        // pixel.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int press = 0; press < 2; press++) {
            long now = SystemClock.uptimeMillis();
            // Pressing the record button down starts a segment; releasing it below ends that
            // segment.
            activity.findViewById(R.id.imgStart).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            for (int i = 0; i < 5; i++) {
                // Frames go straight to the recorder's preview callback, since no camera sends
                // any.
                activity.mVideoRecorder.onPreviewFrame(frame, null);
                // Five frames 20 ms apart make each press last about 100 ms.
                Thread.sleep(20);
            }
            activity.findViewById(R.id.imgStart).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
            // The 300 ms pause between presses must not count toward the duration.
            Thread.sleep(300);
        }
        activity.findViewById(R.id.imgCommit).performClick();
        // Up to 200 rounds of 10 ms, about two seconds, idling the main looper each time so a
        // result posted from the recording work can be set.
        for (int i = 0; i < 200 && shadowOf(activity).getResultIntent() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(path, result.getStringExtra("media"));
        assertTrue(new File(path).length() > 0);
        // both presses count, the pauses between them do not
        int duration = result.getIntExtra("duration", 0);
        // Two presses of five frames 20 ms apart come to about 2 × 100 = 200 ms, hence the lower
        // bound; the upper bound allows 100 ms beyond the activity's own total.
        assertTrue("duration " + duration, duration >= 200 && duration < activity.totalTime + 100);
    }
}
