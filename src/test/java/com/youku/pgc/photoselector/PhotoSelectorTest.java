/*
 * Tests the photo picker against FakeMediaProvider, registered under MediaStore.AUTHORITY before
 * each test with three images: a.jpg in Camera added at 100, b.jpg in WeiXin at 300 and c.jpg in
 * Camera at 200, so newest first is b, c, a. The first test reads albums and photos through
 * PhotoSelectorDomain. The others open PhotoSelectorActivity and check its selection limit and
 * result, the preview that a tapped photo opens, and the crop flow, whose result comes back both
 * as an activity result and as an EventBus event. Loads finish on the main looper, so each wait
 * idles it.
 */
package com.youku.pgc.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.youku.framework.events.ActivityResultEvent;
import com.youku.pgc.R;
import com.youku.pgc.photoselector.domain.PhotoSelectorDomain;
import com.youku.pgc.photoselector.model.AlbumModel;
import com.youku.pgc.photoselector.model.PhotoModel;
import com.youku.pgc.photoselector.ui.PhotoPreviewActivity;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServerTestRunner;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(LocalServerTestRunner.class)
public class PhotoSelectorTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setupContentProvider creates the provider, whose onCreate makes a new in-memory table,
        // and routes queries for the media authority to it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        FakeMediaProvider.addImage(app.getContentResolver(), "/sdcard/DCIM/a.jpg", "Camera", 100);
        FakeMediaProvider.addImage(app.getContentResolver(), "/sdcard/WeiXin/b.jpg", "WeiXin", 300);
        FakeMediaProvider.addImage(app.getContentResolver(), "/sdcard/DCIM/c.jpg", "Camera", 200);
    }

    /** Runs the main looper until a worker thread's answer has arrived. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // At most 500 rounds of 10 ms; the assertNotNull makes a timeout fail here rather than at
        // the caller.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(ref.get());
        return ref.get();
    }

    /**
     * Joins the photos' paths with spaces and trims the last one; an empty list gives an empty
     * string.
     */
    private static String paths(List<PhotoModel> photos) {
        StringBuilder sb = new StringBuilder();
        for (PhotoModel photo : photos) {
            sb.append(photo.getOriginalPath()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void albumsAndPhotosComeFromMediaStoreNewestFirst() throws Exception {
        PhotoSelectorDomain domain = new PhotoSelectorDomain(app);
        final AtomicReference<List<PhotoModel>> all = new AtomicReference<List<PhotoModel>>();
        domain.getReccent(new PhotoSelectorActivity.OnLocalReccentListener() {
            public void onPhotoLoaded(List<PhotoModel> photoList) {
                all.set(photoList);
            }
        });
        // Recent photos are ordered by date_added, highest first: 300, 200, 100.
        assertEquals("/sdcard/WeiXin/b.jpg /sdcard/DCIM/c.jpg /sdcard/DCIM/a.jpg", paths(await(all)));

        final AtomicReference<List<PhotoModel>> camera = new AtomicReference<List<PhotoModel>>();
        domain.getAlbum("Camera", new PhotoSelectorActivity.OnLocalReccentListener() {
            public void onPhotoLoaded(List<PhotoModel> photoList) {
                camera.set(photoList);
            }
        });
        assertEquals("/sdcard/DCIM/c.jpg /sdcard/DCIM/a.jpg", paths(await(camera)));

        final AtomicReference<List<AlbumModel>> albums = new AtomicReference<List<AlbumModel>>();
        domain.updateAlbum(new PhotoSelectorActivity.OnLocalAlbumListener() {
            public void onAlbumLoaded(List<AlbumModel> albumList) {
                albums.set(albumList);
            }
        });
        StringBuilder sb = new StringBuilder();
        for (AlbumModel album : await(albums)) {
            sb.append(album.getName()).append(':').append(album.getCount()).append(':').append(album.getRecent())
                    .append(':').append(album.isCheck()).append(' ');
        }
        // The first entry is the all-photos album: all 3 photos, b.jpg as its newest, and the only
        // one checked. Each bucket then has its count and newest photo, which is c.jpg for Camera
        // since 200 > 100.
        assertEquals(PhotoSelectorActivity.RECCENT_PHOTO + ":3:/sdcard/WeiXin/b.jpg:true "
                + "WeiXin:1:/sdcard/WeiXin/b.jpg:false Camera:2:/sdcard/DCIM/c.jpg:false ", sb.toString());
    }

    /** Opens the picker as the publish screen does (type 1) and waits for its grid. */
    private static Activity openPicker(Application app, int max) throws InterruptedException {
        Intent intent = new Intent(app, PhotoSelectorActivity.class);
        intent.putExtra(PhotoSelectorActivity.TYPE, 1);
        intent.putExtra(PhotoSelectorActivity.MAX, max);
        Activity activity = Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_photos_ar);
        // Four cells means the camera cell plus the three photos; waits up to about 5 s.
        for (int i = 0; i < 500 && grid.getChildCount() < 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, grid.getChildCount());
        return activity;
    }

    @Test
    public void pickerStopsAtMaxAndReturnsTheSelection() throws Exception {
        Activity activity = openPicker(app, 2);
        GridView grid = (GridView) activity.findViewById(R.id.gv_photos_ar);
        // the "all photos" grid starts with the camera cell
        assertEquals(R.id.tv_camera_vc, grid.getChildAt(0).getId());

        // Ticks the checkboxes of all three photos in the order b, c, a; with max 2 the third tick
        // must be refused.
        for (int i = 1; i <= 3; i++) {
            grid.getChildAt(i).findViewById(R.id.cb_photo_lpsi).performClick();
        }
        assertTrue(((CheckBox) grid.getChildAt(2).findViewById(R.id.cb_photo_lpsi)).isChecked());
        assertFalse(((CheckBox) grid.getChildAt(3).findViewById(R.id.cb_photo_lpsi)).isChecked());
        // The refused tick shows the limit as a toast, and the button counts 2 of 2.
        assertEquals("最多只能选2张", ShadowToast.getTextOfLatestToast());
        TextView ok = (TextView) activity.findViewById(R.id.btn_right_lh);
        assertEquals("确定(2/2)", ok.getText().toString());

        ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        List<PhotoModel> picked = (List<PhotoModel>) shadowOf(activity).getResultIntent().getSerializableExtra("media");
        // b.jpg and c.jpg, the two accepted ticks, make up the result.
        assertEquals("/sdcard/WeiXin/b.jpg /sdcard/DCIM/c.jpg", paths(picked));
    }

    @Test
    public void tappingAPhotoPreviewsItsAlbumFromThatPhoto() throws Exception {
        Activity picker = openPicker(app, 9);
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos_ar);
        // Taps the image of cell 2, which holds c.jpg, rather than its checkbox, so a preview
        // starts instead of a selection.
        grid.getChildAt(2).findViewById(R.id.iv_photo_lpsi).performClick();
        Intent preview = shadowOf(picker).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get();
        // The pager is the first child of the content view; its adapter fills once the album has
        // loaded.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 500 && pager.getAdapter().getCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the camera cell is not a photo: grid cell 2 is the album's second photo
        assertEquals(3, pager.getAdapter().getCount());
        // Index 1 in b, c, a is c.jpg, the tapped photo.
        assertEquals(1, pager.getCurrentItem());
    }

    /** Takes the picker's result as the screens that asked for a crop do (EventBus). */
    public static class ResultSubscriber {
        ActivityResultEvent event;

        /**
         * EventBus finds onEvent by its name and calls it with each posted ActivityResultEvent;
         * the field keeps the last one.
         */
        public void onEvent(ActivityResultEvent e) {
            event = e;
        }
    }

    @Test
    public void aTappedPhotoIsCroppedToTheAskedSizeAndHandedBack() throws Exception {
        ResultSubscriber subscriber = new ResultSubscriber();
        EventBus.getDefault().register(subscriber);
        // a chatroom cover: no multi-select, a crop of 1600x900 into a file
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoSelectorActivity.startMeForResult(caller, 7, null, 0, 0, 1600, 900, "/sdcard/cover.jpg");
        // The picker is built from the intent the caller recorded, as Android would open it.
        Activity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos_ar);
        for (int i = 0; i < 500 && grid.getChildCount() < 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Cell 1 is b.jpg; with no multi-select, a tap on its image starts the crop.
        grid.getChildAt(1).findViewById(R.id.iv_photo_lpsi).performClick();

        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("file:///sdcard/WeiXin/b.jpg", crop.getData().toString());
        // The asked 1600x900 arrives halved to 800x450, the same 16:9 shape.
        assertEquals(800, crop.getIntExtra("outputX", 0));
        assertEquals(450, crop.getIntExtra("outputY", 0));
        // Delivers the crop's OK result with an empty intent; the picker then sets its own result,
        // with the asked output file under avatar.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals("/sdcard/cover.jpg", shadowOf(picker).getResultIntent().getStringExtra("avatar"));
        // The event's hash is the caller's hashCode, which ties the event to the activity that
        // asked.
        assertEquals(caller.hashCode(), subscriber.event.hash);
        // The default bus is process-wide, so the subscriber is removed before the next test.
        EventBus.getDefault().unregister(subscriber);
    }
}
