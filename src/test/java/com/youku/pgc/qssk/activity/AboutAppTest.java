/*
 * Drives the settings and about screens and the app start against the local server of
 * LocalServerTestRunner, which holds the releases and feedback these tests publish and read back.
 * Before each test the user is logged out and two static fields of UpdateManager are reset, so
 * every test starts without a recent check or a notice on screen. After each test the releases are
 * withdrawn and the token status is reset. openAbout reaches the about screen the way a user does,
 * from settings. Clicks, typing, toasts and dialog views are handled by helpers from LoginTest,
 * CheckInTest and CloudApiTest.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static com.youku.pgc.qssk.activity.CheckInTest.awaitDialogView;
import static com.youku.pgc.qssk.activity.CheckInTest.openApp;
import static com.youku.pgc.qssk.activity.LoginTest.awaitToast;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.next;
import static com.youku.pgc.qssk.activity.LoginTest.open;
import static com.youku.pgc.qssk.activity.LoginTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.upgrade.UpdateManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Feedback and the update check from the about screen and from the start. */
@RunWith(LocalServerTestRunner.class)
public class AboutAppTest {

    @Before
    public void setUp() throws Exception {
        // Logging out comes first, before the static fields are reset.
        LoginTest.startLoggedOut();
        // as in a new process: no check in the last five minutes, no notice showing
        ReflectionHelpers.setStaticField(UpdateManager.class, "last_check_update_time", 0);
        // Static fields keep their values from one test to the next in the same JVM, so a flag
        // left set by an earlier test would carry over without this reset.
        ReflectionHelpers.setStaticField(UpdateManager.class, "notice_dialog_is_showing", false);
    }

    @After
    public void tearDown() {
        // Without this, a release published by one test would still be on the local server when
        // the next test starts the app.
        LocalServerTestRunner.withdrawReleases();
        User.setUserTokenStatus(0);
    }

    /**
     * The click on the about row only records a start intent; next(setting) takes that intent and
     * open builds the activity it names, so the result is the screen the click started.
     */
    static AboutAppActivity openAbout() throws Exception {
        SettingActivity setting = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        click(setting.findViewById(R.id.layoutAboutApp));
        return open(next(setting));
    }

    @Test
    public void feedbackIsSentAndEmptyOrLongTextIsNot() throws Exception {
        AboutAppActivity about = openAbout();
        click(about.findViewById(R.id.layoutAdvice));
        FeedBackActivity feedback = open(next(about));
        View send = feedback.findViewById(R.id.tvTemp);

        // Text made only of spaces is rejected as too short, so the length check runs on the
        // trimmed text.
        type(feedback, R.id.etFeedBackInfo, "   ");
        click(send);
        assertEquals("反馈内容太短了", awaitToast());
        // 201 repeats of one character is rejected as too long.
        char[] longText = new char[201];
        Arrays.fill(longText, '长');
        type(feedback, R.id.etFeedBackInfo, new String(longText));
        click(send);
        assertEquals("反馈内容太长了", awaitToast());
        // Neither rejected attempt closes the screen; only the accepted text below does.
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.etFeedBackInfo, " 播放时常卡顿 ");
        click(send);
        assertEquals("反馈成功，谢谢", awaitToast());
        assertTrue(feedback.isFinishing());
        // The text was typed as " 播放时常卡顿 " and the server received "播放时常卡顿", so the leading and
        // trailing spaces are stripped before it is sent.
        assertEquals("播放时常卡顿", LocalServerTestRunner.lastFeedback());
    }

    @Test
    public void optionalUpdateFromTheStartDownloadsWithProgressAndInstalls() throws Exception {
        byte[] apk = "APK of version 2".getBytes("UTF-8");
        LocalServerTestRunner.release(2, 1, "修复了一些问题", apk);
        // The download needs external storage that reports itself as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs(); // as on the device

        final MainMenuActivity main = openApp();
        assertEquals("修复了一些问题", ((TextView) awaitDialogView(R.id.txtVwConfirmTips)).getText().toString());
        // An optional update shows the row that lets the user skip it.
        assertEquals(View.VISIBLE, awaitDialogView(R.id.layoutIgnoreUpdate).getVisibility());
        click(awaitDialogView(R.id.btnOk));
        // The progress bar is taken from the latest dialog right after OK is clicked, while the
        // download is still running, so its value can be checked once the download is done.
        final ProgressBar progress = (ProgressBar) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.update_progress);
        // The download is finished once an activity start is recorded on the main screen; that
        // start is the install request.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file named in the install intent must hold exactly the bytes that were published.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertTrue(progress.getProgress() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A forced update hides the skip row, and the "later" button gives way to a second window
     * instead of closing the prompt.
     */
    @Test
    public void forcedUpdateCannotBeSkipped() throws Exception {
        LocalServerTestRunner.release(3, 2, "必须更新", new byte[] {1});
        openApp();
        assertEquals(View.GONE, awaitDialogView(R.id.layoutIgnoreUpdate).getVisibility());
        Dialog notice = ShadowDialog.getLatestDialog();
        click(awaitDialogView(R.id.btnUpdateLater));
        assertFalse(notice.isShowing());
        // "later" only leads to the forced-update window, which offers the update or leaving the app
        Dialog force = ShadowDialog.getLatestDialog();
        assertTrue(force.isShowing());
        // The forced-update window has no skip row at all, while its OK button is shown.
        assertEquals(null, force.getWindow().findViewById(R.id.layoutIgnoreUpdate));
        assertTrue(force.getWindow().findViewById(R.id.btnOk).isShown());
    }

    /**
     * The first release is the same version as the app, so a check by hand only shows a toast; a
     * newer release then brings up the notice with its release notes.
     */
    @Test
    public void checkByHandFindsNoUpdateForTheSameVersionAndOffersANewerOne() throws Exception {
        LocalServerTestRunner.release(1, 1, "同一版本", new byte[] {1});
        AboutAppActivity about = openAbout();
        View check = about.findViewById(R.id.layoutCheckUpdate);
        click(check);
        assertEquals("已是最新版本", awaitToast());
        // After the no-update toast the check row can be clicked again.
        assertTrue(check.isEnabled());

        LocalServerTestRunner.release(2, 1, "新的版本", new byte[] {1});
        ReflectionHelpers.setStaticField(UpdateManager.class, "last_check_update_time", 0); // five minutes on
        click(check);
        assertEquals("新的版本", ((TextView) awaitDialogView(R.id.txtVwConfirmTips)).getText().toString());
    }
}
