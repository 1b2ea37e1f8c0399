package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.next;
import static com.youku.pgc.qssk.activity.LoginTest.open;
import static com.youku.pgc.qssk.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Area 4: publishing a post from the main screen's publish button. */
@RunWith(LocalServerTestRunner.class)
public class PublishTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LoginTest.startLoggedOut();
        LoginTest.logInThroughOutsidePage("publish-" + System.nanoTime());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return User.getUserId().equals(LocalData.userInfo.uid);
            }
        });
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        for (int i = 0; i < 10; i++) {
            File photo = new File(app.getExternalFilesDir(null), "photo" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(photo);
            Bitmap.createBitmap(new int[] { Color.RED, Color.BLUE, Color.GREEN, Color.WHITE }, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            FakeMediaProvider.addImage(app.getContentResolver(), photo.getPath(), "Camera", 100 + i);
        }
    }

    @After
    public void tearDown() {
        User.setUserTokenStatus(0);
    }

    /** The publish screen as the user opens it: the main screen's publish button. */
    private PublishMainActicity openPublish() throws Exception {
        MainMenuActivity main = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        click(main.findViewById(R.id.imgVwPublish));
        return open(next(main));
    }

    /** Picks the newest photos in the picker that the photo button opened and hands them back. */
    private static void pickPhotos(PublishMainActicity publish, int count) throws Exception {
        Intent intent = next(publish);
        assertEquals(PhotoSelectorActivity.class.getName(), intent.getComponent().getClassName());
        final PhotoSelectorActivity picker = open(intent);
        final GridView grid = (GridView) picker.findViewById(R.id.gv_photos_ar);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 1;
            }
        });
        // the grid starts with the camera cell
        for (int i = 1; i <= count; i++) {
            grid.getChildAt(i).findViewById(R.id.cb_photo_lpsi).performClick();
        }
        click(picker.findViewById(R.id.btn_right_lh));
        shadowOf(publish).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The author's posts as the server lists them (MESSAGE_LIST), newest first. */
    static JSONArray postsOf(String uid) throws Exception {
        InputStream in = new URL(LocalServerTestRunner.server().getUrl() + "/cloudcommunity/message/list.json?uid=" + uid).openStream();
        JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        return reply.has("data") ? reply.getJSONArray("data") : new JSONArray();
    }

    @Test
    public void photosWithTitleAndTextArePublishedToTheServer() throws Exception {
        PublishMainActicity publish = openPublish();
        // the server lets every user publish photos and video
        assertTrue(publish.findViewById(R.id.imgVwMediaPhoto).isShown());
        click(publish.findViewById(R.id.imgVwMediaPhoto));
        pickPhotos(publish, 3);
        assertEquals("已选3张，还剩6张可选", ((TextView) publish.findViewById(R.id.ttVwMediaNum)).getText().toString());

        type(publish, R.id.editTxtTitle, "Three photos");
        type(publish, R.id.editTxtBody, "from the album");
        click(publish.findViewById(R.id.txtVwSend));
        assertTrue(publish.isFinishing());

        final String uid = User.getUserId();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return postsOf(uid).length() > 0;
            }
        });
        JSONObject post = postsOf(uid).getJSONObject(0);
        assertEquals(2, post.getInt("type"));
        assertEquals("Three photos", post.getString("title"));
        assertEquals("from the album", post.getString("text"));
        JSONArray urls = post.getJSONArray("content_urls");
        assertEquals(3, urls.length());
        assertEquals(3, post.getJSONArray("thumbs").length());
        // each photo was uploaded and is served back
        InputStream photo = new URL(urls.getString(0)).openStream();
        assertTrue(photo.read() >= 0);
        photo.close();
    }

    /** Opens the media panel (photo, video, camera, voice) under the publish screen and taps one of its items. */
    private static void mediaPanelItem(PublishMainActicity publish, final int item) throws Exception {
        click(publish.findViewById(R.id.imgVwMediaDefault));
        final GridView medias = (GridView) publish.findViewById(R.id.gridVwMedias);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return medias.isShown() && medias.getChildCount() > item;
            }
        });
        click(medias.getChildAt(item));
    }

    private static void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test
    public void voiceClipRecordedRedoneAndPublished() throws Exception {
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
        assertEquals(redo.getMaxItem() - 1, redo.getShowedItem());
        click(redo);
        assertEquals(0, redo.getShowedItem());

        press(record, MotionEvent.ACTION_DOWN);
        Thread.sleep(100);
        press(record, MotionEvent.ACTION_UP);
        // the microphone's recording (Robolectric's recorder writes none)
        FileOutputStream out = new FileOutputStream(publish.mAudioRecorder.getLastFilePath());
        out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
        out.close();
        click(publish.findViewById(R.id.imgVoiceRight));
        assertEquals(1, publish.list.size());
        click(publish.findViewById(R.id.txtVwSend));

        final String uid = User.getUserId();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return postsOf(uid).length() > 0;
            }
        });
        JSONObject post = postsOf(uid).getJSONObject(0);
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
        assertFalse(send.isEnabled());
        type(publish, R.id.editTxtTitle, "only a title");
        assertFalse(send.isEnabled());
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
        assertEquals("最多只能选9张", ShadowToast.getTextOfLatestToast());
        assertEquals("已选9张，还剩0张可选", ((TextView) publish.findViewById(R.id.ttVwMediaNum)).getText().toString());
        // no "+" tile after the ninth
        assertEquals(9, ((ViewGroup) publish.findViewById(R.id.llPhotoList)).getChildCount());
        // nor a photo from the camera
        mediaPanelItem(publish, 2);
        assertEquals("请先删除已添加的文件", ShadowToast.getTextOfLatestToast());
        assertNull(next(publish));
    }
}
