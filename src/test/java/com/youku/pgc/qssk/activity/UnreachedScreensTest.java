/*
 * Starts screens, popups and a fragment directly, the way nothing in the running app does, and
 * checks that each shows or does its part against the local test server. The tests rely on the
 * shared helpers of the login and check-in tests. openApp gives the main screen, and
 * open(next(...)) turns the intent a screen just started into that started screen. The password
 * test logs in first. After the change it calls the login endpoint with the new password, so the
 * change is checked on the server and not only through the toast. tearDown resets the user token
 * status to 0 after each test, so no test starts with an earlier test's login state.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.qssk.activity.CheckInTest.openApp;
import static com.youku.pgc.qssk.activity.LoginTest.awaitToast;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.next;
import static com.youku.pgc.qssk.activity.LoginTest.open;
import static com.youku.pgc.qssk.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.youku.framework.utils.MD5Utils;
import com.youku.pgc.R;
import com.youku.pgc.qssk.fragment.ContentHeaderFragment;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.window.CheckInWindow;
import com.youku.pgc.qssk.window.CommentPopupWindow;

import java.util.Arrays;
import java.util.List;

import localserver.LocalServerTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Screens that nothing in the app opens do their job when started. */
@RunWith(LocalServerTestRunner.class)
public class UnreachedScreensTest {

    @After
    public void tearDown() {
        User.setUserTokenStatus(0);
    }

    @Test
    public void imageScreensShowTheChosenImageOfTheirList() throws Exception {
        MainMenuActivity main = openApp();
        // The three image URLs share the local server's file endpoint and differ only in their fid
        // value.
        String files = LocalServerTestRunner.server().getUrl() + "/cloudvideo/vcloud_uploader/getfile?fid=";
        List<String> urls = Arrays.asList(files + "a", files + "b", files + "c");
        // Index 1 is the second of three images. The pager's current item is zero-based and reads
        // 1, while the title is one-based and reads 2/3.
        ImageShowActivity.openActivity(main, urls, 1);
        ImageShowActivity show = open(next(main));
        assertEquals(1, ((ViewPager) show.findViewById(R.id.imgViewPage)).getCurrentItem());
        assertEquals("2/3", ((TextView) show.findViewById(R.id.txtVwTitle)).getText().toString());

        // The preview screen takes its images as one extra built by formatImages with index 2, the
        // last of three. The flipper therefore shows child 2 and the header reads 3/3.
        Intent preview = new Intent(main, ImagePreviewActivity.class).putExtra(ImagePreviewActivity.IMAGES, ImagePreviewActivity.formatImages(urls, 2));
        ImagePreviewActivity flipper = open(preview);
        assertEquals(2, ((ViewFlipper) flipper.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals("3/3", ((TextView) flipper.findViewById(R.id.txtVwHeader)).getText().toString());
    }

    @Test
    public void passwordScreenChangesThePassword() throws Exception {
        // Registers an account with the old password and logs in through the phone login screen.
        // The test then idles until the logged-in state, so the password screen runs for a
        // logged-in user.
        LoginTest.startLoggedOut();
        LoginTest.registerAccount("13700001701", "oldsecret1");
        LoginMainActivity login = LoginTest.openPhoneLogin();
        type(login, R.id.editTxtPhone, "13700001701");
        type(login, R.id.editTxtPassword, "oldsecret1");
        click(login.findViewById(R.id.btnLogin));
        com.youku.pgc.cloudapi.CloudApiTest.idleUntil(LoginTest.LOGGED_IN);

        UpdateUserPassWordActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), UpdateUserPassWordActivity.class));
        // Both new-password fields get the same value. After the expected toast the screen must be
        // finishing.
        type(screen, R.id.etOldPassWord, "oldsecret1");
        type(screen, R.id.etNewPassWord, "newsecret2");
        type(screen, R.id.etSurePassWord, "newsecret2");
        click(screen.findViewById(R.id.btnOverPassWord));
        assertEquals("修改成功", awaitToast());
        assertTrue(screen.isFinishing());
        // The login endpoint is called with the MD5 of the new password, the same form this call
        // passes any password in.
        SearchTest.call("cloudpassport/passport/login", "mobile", "13700001701", "password", MD5Utils.md5("newsecret2"));
    }

    @Test
    public void popupsAndTheHeaderFragmentShowWhenStarted() throws Exception {
        MainMenuActivity main = openApp();
        // The check-in popup is anchored to the publish icon, and its close image dismisses it
        // again.
        CheckInWindow checkIn = new CheckInWindow(main);
        checkIn.show(main.findViewById(R.id.imgVwPublish));
        assertTrue(checkIn.isShowing());
        click(checkIn.getContentView().findViewById(R.id.imgVwClose));
        assertFalse(checkIn.isShowing());

        CommentPopupWindow comment = new CommentPopupWindow(main);
        // A one-element array lets the anonymous listener record the picked item, because an inner
        // class cannot assign a captured local variable.
        final CommentPopupWindow.SelectItem[] picked = new CommentPopupWindow.SelectItem[1];
        comment.setItemSelectOnListener(new CommentPopupWindow.ItemSelectOnListener() {
            @Override
            public void onItemSelect(CommentPopupWindow.SelectItem item) {
                picked[0] = item;
            }
        });
        comment.show(main.findViewById(R.id.imgVwPublish));
        assertTrue(comment.isShowing());
        // Tapping the like row must hand COMMENT_LIKE to the listener and dismiss the popup.
        click(comment.getContentView().findViewById(R.id.txtVwLike));
        assertEquals(CommentPopupWindow.SelectItem.COMMENT_LIKE, picked[0]);
        assertFalse(comment.isShowing());

        // commitNow adds the header fragment at once. Idling the main looper then runs any posted
        // work before the title is read.
        main.getSupportFragmentManager().beginTransaction().add(ContentHeaderFragment.getInstance("评论"), "header").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ContentHeaderFragment header = (ContentHeaderFragment) main.getSupportFragmentManager().findFragmentByTag("header");
        assertEquals("评论", ((TextView) header.getView().findViewById(R.id.txtVwTitle)).getText().toString());
    }
}
