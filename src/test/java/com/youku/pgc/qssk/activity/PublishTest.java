package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.next;
import static com.youku.pgc.qssk.activity.LoginTest.open;
import static com.youku.pgc.qssk.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.photoselector.FakeMediaProvider;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.user.User;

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
}
