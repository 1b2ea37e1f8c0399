/*
 * Drives the publish screen end to end under Robolectric against a local test server, checking
 * each result by what the server then lists. setUp logs in a new user and seeds ten JPEGs into a
 * fake media store. Each test then opens the screen from one of its entry points, attaches media
 * through the picker, the media panel, a camera or a recorder, and sends. Child activities are
 * opened with next/open, and their results are passed back by hand through receiveResult.
 * idleUntil polls because logins, uploads and posts finish asynchronously, and serverCall and
 * postsOf read the stored data over plain HTTP.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.next;
import static com.youku.pgc.qssk.activity.LoginTest.open;
import static com.youku.pgc.qssk.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.photoselector.FakeMediaProvider;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.view.ProgressImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The publish screen from the main screen's publish button (and as the web page menu, a chat room's share and
 * a post's comment input open it): photos, cameras, short video, voice, drafts and their way to the server.
 */
@RunWith(LocalServerTestRunner.class)
public class PublishTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application supplies the external files dir, the content resolver and the latest
        // popup window that later steps read.
        app = RuntimeEnvironment.getApplication();
        LoginTest.startLoggedOut();
        // nanoTime makes the login code unique per run, so no earlier account and its posts are
        // reused; newestPost relies on index 0 being this test's post.
        LoginTest.logInThroughOutsidePage("publish-" + System.nanoTime());
        // Login completes asynchronously; until User's id matches the stored user info,
        // User.getUserId() would give the wrong author for postsOf.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return User.getUserId().equals(LocalData.userInfo.uid);
            }
        });
        // Registering the fake provider under the MediaStore authority is what lets the photo
        // picker's image queries return the seeded files.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Ten photos is one more than the nine the screen accepts, which aTenthPhotoIsRefused
        // needs in order to pick ten.
        for (int i = 0; i < 10; i++) {
            File photo = new File(app.getExternalFilesDir(null), "photo" + i + ".jpg");
            writePhoto(photo);
            FakeMediaProvider.addImage(app.getContentResolver(), photo.getPath(), "Camera", 100 + i);
        }
    }

    @After
    public void tearDown() {
        // Resets the token status after each test so one test's login state does not carry into
        // the next test's setUp.
        User.setUserTokenStatus(0);
    }

    /**
     * Set by openPublish and by the chat-room test; the photo test reads its pager after sending
     * to see which feed the main screen turned to.
     */
    private MainMenuActivity main;

    /** The publish screen as the user opens it: the main screen's publish button. */
    private PublishMainActicity openPublish() throws Exception {
        // The package's launch intent starts the main screen as a launcher would, so the publish
        // button is reached the same way a user reaches it.
        main = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        click(main.findViewById(R.id.imgVwPublish));
        // next(main) takes the intent the button started, and open builds the activity from it.
        return open(next(main));
    }

    /** Picks the newest photos in the picker that the photo button opened and hands them back. */
    private static void pickPhotos(PublishMainActicity publish, int count) throws Exception {
        Intent intent = next(publish);
        // Fails early if the photo button started something other than the picker, since the grid
        // lookup below depends on it.
        assertEquals(PhotoSelectorActivity.class.getName(), intent.getComponent().getClassName());
        final PhotoSelectorActivity picker = open(intent);
        final GridView grid = (GridView) picker.findViewById(R.id.gv_photos_ar);
        // The picker fills its grid asynchronously; more than one child means at least one photo
        // sits after the camera cell.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 1;
            }
        });
        // the grid starts with the camera cell
        for (int i = 1; i <= count; i++) {
            // Ticks the check boxes of cells 1 to count; for count 10 this also tries a tenth
            // photo, which the screen must refuse.
            grid.getChildAt(i).findViewById(R.id.cb_photo_lpsi).performClick();
        }
        click(picker.findViewById(R.id.btn_right_lh));
        // Robolectric does not route results between activities, so the picker's result code and
        // data are handed to the publish screen together with the original request intent.
        shadowOf(publish).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A request to the server as the app sends it (api path, query); the reply. */
    static JSONObject serverCall(String api, String query) throws Exception {
        // The query goes in as given, so callers must URL-encode values themselves; for example
        // api "cloudcommunity/message/list" and query "uid=7" become
        // <server>/cloudcommunity/message/list.json?uid=7.
        InputStream in = new URL(LocalServerTestRunner.server().getUrl() + "/" + api + ".json?" + query).openStream();
        // A Scanner delimited by \A (start of input) returns the whole body as one token; an empty
        // body makes next() throw NoSuchElementException.
        JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        return reply;
    }

    /** The author's posts as the server lists them (MESSAGE_LIST), newest first. */
    static JSONArray postsOf(String uid) throws Exception {
        JSONObject reply = serverCall("cloudcommunity/message/list", "uid=" + uid);
        // A reply with no "data" counts as an empty list, so newestPost's poll keeps waiting
        // instead of failing.
        return reply.has("data") ? reply.getJSONArray("data") : new JSONArray();
    }

    /** The author's newest post, once the server lists one. */
    static JSONObject newestPost(final String uid) throws Exception {
        // Sending finishes the screen before the upload and the post reach the server, so the poll
        // waits until the author's list has a post.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return postsOf(uid).length() > 0;
            }
        });
        // The list is fetched again because the poll keeps none of its results.
        return postsOf(uid).getJSONObject(0);
    }

    @Test
    public void photosPickedPreviewedAndRemovedArePublishedWithTitleAndText() throws Exception {
        // a follower of the author
        String follower = serverCall("cloudpassport/passport/login_by_3rd", "type=1&code=follower-" + System.nanoTime())
                .getJSONObject("data").getJSONObject("cookie").getString("token");
        // The follower follows the author, so the author's post should appear first in the
        // follower's timeline.
        serverCall("cloudcommunity/relation/create", "token=" + follower + "&friend_uid_array=" + User.getUserId());

        PublishMainActicity publish = openPublish();
        // the server lets every user publish photos and video
        assertTrue(publish.findViewById(R.id.imgVwMediaPhoto).isShown());
        click(publish.findViewById(R.id.imgVwMediaPhoto));
        pickPhotos(publish, 3);
        // After picking three, the counter shows 3 chosen and 6 left, 3 + 6 adding up to the
        // nine-photo limit.
        assertEquals("已选3张，还剩6张可选", ((TextView) publish.findViewById(R.id.ttVwMediaNum)).getText().toString());

        // a tap on a thumbnail previews it full screen, the cross removes one
        ViewGroup tiles = (ViewGroup) publish.findViewById(R.id.llPhotoList);
        click(tiles.getChildAt(1).findViewById(R.id.imgContent));
        View preview = shadowOf(app).getLatestPopupWindow().getContentView();
        // The spinner on the preview pager's first page hides once loading ends, whether the image
        // loaded or failed; the check after the wait tells the two apart.
        final View loading = ((ViewPager) preview.findViewById(R.id.imgViewPage)).getChildAt(0).findViewById(R.id.progLoading);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShown();
            }
        });
        ImageView image = (ImageView) ((View) loading.getParent()).findViewById(R.id.iv_content_vpp);
        assertNotEquals(R.drawable.ic_picture_loadfailed, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The cross on tile 0 removes a photo, so the counter moves from 3 and 6 to 2 and 7.
        click(tiles.getChildAt(0).findViewById(R.id.imgSelect));
        assertEquals("已选2张，还剩7张可选", ((TextView) publish.findViewById(R.id.ttVwMediaNum)).getText().toString());

        type(publish, R.id.editTxtTitle, "Three photos");
        type(publish, R.id.editTxtBody, "from the album");
        click(publish.findViewById(R.id.txtVwSend));
        // Sending finishes the screen at once, before the server has the post, which is why
        // newestPost polls.
        assertTrue(publish.isFinishing());
        // the main screen turns to the following feed
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPagerMainMenu)).getCurrentItem());

        String uid = User.getUserId();
        JSONObject post = newestPost(uid);
        // Type 2 marks a photo post; the other tests expect 3 for voice, 4 for video and 1 for a
        // web page.
        assertEquals(2, post.getInt("type"));
        assertEquals("Three photos", post.getString("title"));
        assertEquals("from the album", post.getString("text"));
        JSONArray urls = post.getJSONArray("content_urls");
        // Only the two photos still attached are uploaded; the removed one leaves no url or
        // thumbnail.
        assertEquals(2, urls.length());
        assertEquals(2, post.getJSONArray("thumbs").length());
        // the follower's feed has it
        JSONObject feed = serverCall("cloudcommunity/relation/timeline", "token=" + follower).getJSONObject("data");
        assertEquals(post.getString("id"), feed.getJSONArray("data").getJSONObject(0).getString("id"));
        // each photo was uploaded and is served back
        InputStream photo = new URL(urls.getString(0)).openStream();
        // Reading one byte from the first url shows the upload is served back and is not empty.
        assertTrue(photo.read() >= 0);
        photo.close();
    }

    /**
     * Opens the media panel (photo, video, camera, voice) under the publish screen and taps one of its items. The
     * panel's button starts hidden; the emoticon bar's input shows it once its text has come and gone.
     */
    private static void mediaPanelItem(PublishMainActicity publish, final int item) throws Exception {
        // The media button stays hidden until the default input has had text and been emptied
        // again, which the two type calls below cause.
        View media = publish.findViewById(R.id.imgVwMediaDefault);
        assertFalse(media.isShown());
        type(publish, R.id.editTxtDefault, "x");
        type(publish, R.id.editTxtDefault, "");
        assertTrue(media.isShown());
        click(media);
        final GridView medias = (GridView) publish.findViewById(R.id.gridVwMedias);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The panel's items are indexed photo 0, video 1, camera 2, voice 3; the wait
                // needs the panel shown and a child at the requested index.
                return medias.isShown() && medias.getChildCount() > item;
            }
        });
        click(medias.getChildAt(item));
    }

    /**
     * Sends one touch event at (0, 0) with equal down and event times; a DOWN followed later by an
     * UP gives the press-and-hold that the recorders react to.
     */
    private static void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test
    public void voiceClipRecordedRedoneAndPublished() throws Exception {
        // The recorder needs external storage to be reported as mounted before it writes the clip.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PublishMainActicity publish = openPublish();
        mediaPanelItem(publish, 3);
        View record = publish.findViewById(R.id.imgVoiceMid);
        assertTrue(record.isShown());

        // a first take is thrown away
        press(record, MotionEvent.ACTION_DOWN);
        assertTrue(publish.mAudioRecorder.isRecording());
        press(record, MotionEvent.ACTION_UP);
        assertFalse(publish.mAudioRecorder.isRecording());
        ProgressImageView redo = (ProgressImageView) publish.findViewById(R.id.imgVoiceLeft);
        // After a take, the redo button shows its last progress frame (max - 1); a click resets it
        // to 0 and discards the take.
        assertEquals(redo.getMaxItem() - 1, redo.getShowedItem());
        click(redo);
        assertEquals(0, redo.getShowedItem());

        press(record, MotionEvent.ACTION_DOWN);
        // Holding for 100 ms is what lets the server's duration be asserted as at least 100.
        Thread.sleep(100);
        press(record, MotionEvent.ACTION_UP);
        // the microphone's recording (Robolectric's recorder writes none)
        FileOutputStream out = new FileOutputStream(publish.mAudioRecorder.getLastFilePath());
        out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
        out.close();
        click(publish.findViewById(R.id.imgVoiceRight));
        // Confirming the take adds exactly one entry to the screen's media list.
        assertEquals(1, publish.list.size());
        click(publish.findViewById(R.id.txtVwSend));

        String uid = User.getUserId();
        JSONObject post = newestPost(uid);
        assertEquals(3, post.getInt("type"));
        assertTrue(post.getInt("duration") >= 100);
        InputStream clip = new URL(post.getJSONArray("content_urls").getString(0)).openStream();
        assertEquals('#', clip.read());
        clip.close();
    }

    @Test
    public void anEmptyPostIsNotSent() throws Exception {
        PublishMainActicity publish = openPublish();
        View send = publish.findViewById(R.id.txtVwSend);
        // Send starts disabled, and a title alone does not enable it; the body text is what turns
        // it on.
        assertFalse(send.isEnabled());
        type(publish, R.id.editTxtTitle, "only a title");
        assertFalse(send.isEnabled());
        // performClick calls the click listener even on a disabled view, so this checks that the
        // handler itself refuses an empty body and keeps the screen open.
        send.performClick();
        assertFalse(publish.isFinishing());
        type(publish, R.id.editTxtBody, "and a text");
        assertTrue(send.isEnabled());
    }

    @Test
    public void aTenthPhotoIsRefused() throws Exception {
        PublishMainActicity publish = openPublish();
        click(publish.findViewById(R.id.imgVwMediaPhoto));
        pickPhotos(publish, 10);
        // The tenth pick only raises a toast; the counter stays at 9 chosen and 0 left.
        assertEquals("最多只能选9张", ShadowToast.getTextOfLatestToast());
        assertEquals("已选9张，还剩0张可选", ((TextView) publish.findViewById(R.id.ttVwMediaNum)).getText().toString());
        // no "+" tile after the ninth
        assertEquals(9, ((ViewGroup) publish.findViewById(R.id.llPhotoList)).getChildCount());
        // nor a photo from the camera
        mediaPanelItem(publish, 2);
        // With nine photos attached, the panel's camera item raises a toast and starts no
        // activity, so next returns null.
        assertEquals("请先删除已添加的文件", ShadowToast.getTextOfLatestToast());
        assertNull(next(publish));
    }

    @Test
    public void shortVideoNeedsTheMinimumLengthAndATitle() throws Exception {
        PublishMainActicity publish = openPublish();
        click(publish.findViewById(R.id.imgVwMediaVideo));
        Intent intent = next(publish);
        final PublishVideoActivity recorder = open(intent);
        SurfaceView surface = (SurfaceView) recorder.findViewById(R.id.surfaceView);
        // The fake surface holder never calls its callbacks, so surfaceCreated is called here to
        // let the recorder start its camera preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // One NV21 frame of 640 x 480: 307200 bytes of luma plus half as much chroma, 460800 bytes
        // in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        View start = recorder.findViewById(R.id.imgStart);
        final View commit = recorder.findViewById(R.id.imgCommit);

        // under the minimum (3 s) there is no way to commit
        press(start, MotionEvent.ACTION_DOWN);
        View delete = recorder.findViewById(R.id.imgDel);
        // Frames are fed every 20 ms while the main looper is idled, at most 100 times (about 2
        // s), until the delete button appears; commit is still hidden then because the take is
        // under 3 s.
        for (int i = 0; i < 100 && !delete.isShown(); i++) {
            recorder.mVideoRecorder.onPreviewFrame(frame, null);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(delete.isShown());
        assertFalse(commit.isShown());
        // that take deleted, the next one is recorded from nothing
        press(start, MotionEvent.ACTION_UP);
        click(delete);
        press(start, MotionEvent.ACTION_DOWN);
        // holding on past it offers the commit
        for (int i = 0; i < 200 && !commit.isShown(); i++) {
            recorder.mVideoRecorder.onPreviewFrame(frame, null);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        press(start, MotionEvent.ACTION_UP);
        assertTrue(recorder.totalTime >= 3000);
        click(commit);
        // Committing writes the file in the background; the result intent is set only when that
        // ends.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(recorder).getResultIntent() != null;
            }
        });
        // the frame that the device's media retriever gives for the publish screen's thumbnail
        DataSource video = DataSource.toDataSource(intent.getStringExtra(PublishVideoActivity.PATH));
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The retriever is given the frame at 2,000,000 µs, which is 2 s, half of the 4000 ms
        // duration registered above.
        ShadowMediaMetadataRetriever.addFrame(video, 2000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // The result is passed back only after the metadata is registered, since the thumbnail is
        // read from the retriever as the result arrives.
        shadowOf(publish).receiveResult(intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        assertEquals("已添加一个视频", ((TextView) publish.findViewById(R.id.ttVwMediaNum)).getText().toString());

        // a video post needs a title
        View send = publish.findViewById(R.id.txtVwSend);
        assertFalse(send.isEnabled());
        type(publish, R.id.editTxtTitle, "A short video");
        click(send);
        String uid = User.getUserId();
        JSONObject post = newestPost(uid);
        assertEquals(4, post.getInt("type"));
        assertEquals("A short video", post.getString("title"));
        int duration = shadowOf(recorder).getResultIntent().getIntExtra("duration", 0);
        assertTrue("duration " + duration, duration < recorder.totalTime + 100); // the second take's
        // The server's duration must equal the one the recorder returned, not the retriever's
        // 4000.
        assertEquals(duration, post.getInt("duration"));
    }

    @Test
    public void aWebPageIsPublishedFromItsMenu() throws Exception {
        // openActivity only starts the page activity; the shadow application's next started
        // activity is then built with open.
        WebViewActivity.openActivity(app, "http://example.org/page");
        WebViewActivity page = open(shadowOf(app).getNextStartedActivity());
        WebView web = (WebView) page.findViewById(R.id.webview);
        // No page is loaded under Robolectric, so the title callback is called by hand to give the
        // page a title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "A page");
        click(page.findViewById(R.id.vWMenu));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutInner));

        PublishMainActicity publish = open(next(page));
        // The publish screen opened from the page menu arrives with the page title already in the
        // title field.
        assertEquals("A page", ((TextView) publish.findViewById(R.id.editTxtTitle)).getText().toString());
        click(publish.findViewById(R.id.txtVwSend));
        String uid = User.getUserId();
        JSONObject post = newestPost(uid);
        assertEquals(1, post.getInt("type"));
        assertEquals("A page", post.getString("title"));
        // A web-page post is stored as type 1, with the page url as its text.
        assertEquals("http://example.org/page", post.getString("text"));
    }

    /** A JPEG where the device's camera app would write it. */
    private static void writePhoto(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // A 2 x 2 bitmap of four colours compressed to JPEG at quality 90: a real but tiny image
        // for the picker and the uploads to decode.
        Bitmap.createBitmap(new int[] { Color.RED, Color.BLUE, Color.GREEN, Color.WHITE }, 2, 2, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void photoFromTheSystemCameraIsAttached() throws Exception {
        PublishMainActicity publish = openPublish();
        click(publish.findViewById(R.id.imgVwMediaPhoto));
        Intent intent = next(publish);
        final PhotoSelectorActivity picker = open(intent);
        final GridView grid = (GridView) picker.findViewById(R.id.gv_photos_ar);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0;
            }
        });
        // Grid child 0 is the camera cell, which starts the system capture intent instead of
        // selecting a photo.
        click(grid.getChildAt(0));
        Intent capture = next(picker);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the file behind the EXTRA_OUTPUT uri, where a camera app would
        // write it; FakeMediaProvider resolves the uri to that path.
        writePhoto(new File(FakeMediaProvider.path(app.getContentResolver(), output)));
        // The result data is null, as the photo is found through the output uri; the picker then
        // finishes on its own with its result.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        shadowOf(publish).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("已选1张，还剩8张可选", ((TextView) publish.findViewById(R.id.ttVwMediaNum)).getText().toString());
    }

    @Test
    public void photoFromTheInAppCameraIsAttached() throws Exception {
        PublishMainActicity publish = openPublish();
        mediaPanelItem(publish, 2);
        Intent intent = next(publish);
        CameraActivity camera = open(intent);
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            // As in the video test, surfaceCreated is called by hand so the camera opens its
            // preview before the capture button is clicked.
            callback.surfaceCreated(surface.getHolder());
        }
        click(camera.findViewById(R.id.imgPictureCamera));
        shadowOf(publish).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("已选1张，还剩8张可选", ((TextView) publish.findViewById(R.id.ttVwMediaNum)).getText().toString());
        // a second capture: two photos and one "+" tile
        shadowOf(publish).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Two photo tiles plus one "+" tile make three children.
        assertEquals(3, ((ViewGroup) publish.findViewById(R.id.llPhotoList)).getChildCount());
    }

    @Test
    public void anUnsentPostIsKeptAsADraft() throws Exception {
        PublishMainActicity publish = openPublish();
        type(publish, R.id.editTxtTitle, "Draft title");
        type(publish, R.id.editTxtBody, "draft text");
        // Finishing without sending is the path that keeps the typed title and body as a draft.
        publish.finish();

        publish = openPublish();
        assertEquals("Draft title", ((TextView) publish.findViewById(R.id.editTxtTitle)).getText().toString());
        assertEquals("draft text", ((TextView) publish.findViewById(R.id.editTxtBody)).getText().toString());
        // restored once: the next screen starts empty unless this one keeps it again
        publish = openPublish();
        assertEquals("", ((TextView) publish.findViewById(R.id.editTxtBody)).getText().toString());
    }

    @Test
    public void aChatRoomSharedInTheAppIsPostedWithTheRoom() throws Exception {
        // The room's content is sent as URL-encoded JSON, since serverCall adds the query as
        // given.
        String content = URLEncoder.encode("{\"title\":\"Cats\",\"desc\":\"for cat people\"}", "UTF-8");
        String room = serverCall("cloudcommunity/conversation/create_subject", "token=" + User.getUserToken() + "&content=" + content)
                .getJSONObject("data").getString("id");
        // as the room home's share window opens it
        main = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Opens the share screen the way the room home's share window does, for the new room's id
        // with the SUBJECT content kind.
        ShareActivity.openActivity(main, room, null, "#Cats#", ShareActivity.EShareContent.SUBJECT);
        ShareActivity share = open(next(main));
        type(share, R.id.edtTxtContent, "come in");
        click(share.findViewById(R.id.tvCommit));

        String uid = User.getUserId();
        JSONObject post = newestPost(uid);
        assertEquals("come in", post.getString("text"));
        // The shared post refers to the room through src_msgid and embeds the room's title under
        // src_subject.
        assertEquals(room, post.getString("src_msgid"));
        assertEquals("Cats", post.getJSONObject("src_subject").getString("title"));
    }

    @Test
    public void aCommentWithAPhotoFromThePostScreen() throws Exception {
        String content = URLEncoder.encode("{\"title\":\"Say something\",\"text\":\"with a photo\"}", "UTF-8");
        // Creates a type 1 post through the API for the current user, so the comment has a post to
        // land on.
        final String msgId = serverCall("cloudcommunity/message/post", "token=" + User.getUserToken() + "&type=1&content=" + content)
                .getJSONObject("data").getString("id");
        // setup() runs the post screen through create, start and resume, so its comment bar is
        // laid out before it is used.
        ActivityController<ContentDetailActivity> post = Robolectric.buildActivity(ContentDetailActivity.class,
                ContentDetailActivity.getIntent(app, msgId)).setup();
        PostScreenTest.work();
        // the comment bar's input, then its media button
        PostScreenTest.bar(post.get(), R.id.layoutPublishComment);
        View media = post.get().findViewById(R.id.imgVwMediaDefault);
        assertTrue(media.isShown());
        click(media);
        PublishMainActicity publish = open(next(post.get()));
        // Opened from a post's comment bar, the publish screen shows the comment title instead of
        // the post one.
        assertEquals("发表评论", ((TextView) publish.findViewById(R.id.tvTitle)).getText().toString());
        click(publish.findViewById(R.id.imgVwMediaPhoto));
        pickPhotos(publish, 1);
        type(publish, R.id.editTxtBody, "look");
        click(publish.findViewById(R.id.txtVwSend));

        // A comment with a photo is saved only after its upload, so the poll waits until the
        // comment list reply has data.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverCall("cloudcommunity/comment/list_comment", "msg_id=" + msgId).has("data");
            }
        });
        JSONObject comment = serverCall("cloudcommunity/comment/list_comment", "msg_id=" + msgId).getJSONObject("data")
                .getJSONArray("items").getJSONObject(0);
        assertEquals("look", comment.getString("text"));
        assertEquals(1, comment.getJSONArray("image_urls").length());
        // The controller's activity is paused, stopped and destroyed so it does not stay active
        // after the test.
        post.pause().stop().destroy();
    }
}
