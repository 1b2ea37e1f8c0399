/*
 * Runs under LocalServerTestRunner. The first test hands a stream answer to JsonResponse along
 * with a GetStream request for "vid1". It then checks the playlist text that
 * PlayerUtils.getPlayUrl builds for that id. The second test drives FUVideoView on Robolectric's
 * ShadowMediaPlayer: it registers media info for a path, fires the surface callbacks by hand and
 * idles the main looper. It then checks play state, duration and seeking.
 */
package com.youku.pgc.qssk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.video.CloudVideoReqs;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;

import localserver.LocalServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(LocalServerTestRunner.class)
public class VideoPlayTest {

    /** A stream answer's slices become the segment list the video view plays, all in milliseconds. */
    @Test
    public void streamSlicesBecomeOnePlaylist() {
        CloudVideoReqs.GetStream req = new CloudVideoReqs.GetStream();
        req._id = "vid1";
        // The JsonResponse object is not kept, so the test relies on its constructor passing the
        // parsed stream on, keyed by req._id, where getPlayUrl can find it.
        new JsonResponse("{\"e\":{\"code\":0},\"data\":{\"mp4\":[{\"quality\":0,\"duration\":20.5,\"slices\":["
                + "{\"seq_no\":\"0\",\"duration\":12.5,\"play_url\":\"http://127.0.0.1/v/1.mp4\",\"file_size\":100},"
                + "{\"seq_no\":\"1\",\"duration\":8,\"play_url\":\"http://127.0.0.1/v/2.mp4\",\"file_size\":60}]}]}}", req);

        // Seconds become milliseconds: the total 20.5 gives TARGETDURATION 20500, and the slices
        // 12.5 and 8 give EXTINF 12500 and 8000. Each EXTINF is followed by its play_url in seq_no
        // order, and file_size and quality do not appear.
        assertEquals("#PLSEXTM3U\n#EXT-X-TARGETDURATION:20500\n#EXT-X-DISCONTINUITY\n"
                + "#EXTINF:12500\nhttp://127.0.0.1/v/1.mp4\n#EXTINF:8000\nhttp://127.0.0.1/v/2.mp4\n#EXT-X-ENDLIST\n",
                PlayerUtils.getPlayUrl("vid1"));
    }

    /** The player view opens a path only once its surface exists, then plays it when prepared. */
    @Test
    public void aPathPlaysOnceTheSurfaceExists() {
        String path = "/sdcard/video/clip.mp4";
        // MediaInfo(5000, 0) gives this path a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FUVideoView view = new FUVideoView(activity);
        activity.setContentView(view);
        view.setVideoPath(path);
        shadowOf(Looper.getMainLooper()).idle();
        // Queued main-thread work has run, yet nothing plays because no surface exists yet.
        assertFalse(view.isPlaying());

        UVideoView surface = (UVideoView) view.findViewById(R.id.uVideoView);
        // The fake surface holder never creates a surface on its own, so each registered callback
        // is told by hand that one was created.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Idling lets the zero-delay prepare complete and playback start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        assertEquals(5000, view.getDuration());

        view.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // The position reads 2000 only after the seek work on the main looper has run.
        assertEquals(2000, view.getCurrentPosition());
    }
}
