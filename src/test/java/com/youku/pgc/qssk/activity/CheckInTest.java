/*
 * Covers check-in from the prompt shown when the app starts, from the calendar page, a second
 * check-in on the same day and the points history, against the local server. awaitDialogView and
 * openApp are also used by other tests: one waits for a shown dialog holding a view, the other
 * starts the app from its launch intent. checkInElsewhere sends the check-in request through
 * CloudApi and blocks until it succeeds, which changes the server's state without touching the
 * screens. Each test logs in under its own name, so the accounts never share check-in state, and
 * tearDown resets the token status afterwards.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.logInThroughOutsidePage;
import static com.youku.pgc.qssk.activity.LoginTest.next;
import static com.youku.pgc.qssk.activity.LoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.community.checkin.CheckInReqs;
import com.youku.pgc.qssk.user.User;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServerTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Check-in from the daily prompt and on the calendar page, and the points history. */
@RunWith(LocalServerTestRunner.class)
public class CheckInTest {

    @After
    public void tearDown() {
        User.setUserTokenStatus(0);
    }

    /** Waits for a shown dialog whose window holds the view id. */
    static View awaitDialogView(final int id) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dlg = ShadowDialog.getLatestDialog();
                // Only the latest dialog counts: it must be showing and hold the id, so an earlier
                // dialog without that view keeps the wait going.
                return dlg != null && dlg.isShowing() && dlg.getWindow().findViewById(id) != null;
            }
        });
        return ShadowDialog.getLatestDialog().getWindow().findViewById(id);
    }

    static MainMenuActivity openApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the package's launcher activity; open builds that activity and
        // returns it as a MainMenuActivity.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** A check-in as another device of the same user makes it. */
    static void checkInElsewhere() throws Exception {
        // Holds the result code from onFinish for awaitSuccess to wait on.
        final AtomicReference<ErrorCode> done = new AtomicReference<ErrorCode>();
        CloudApi.sendReq(new CheckInReqs.SignIn(), new BaseListener() {
            @Override
            public void onFinish(ErrorCode retCode) {
                done.set(retCode);
            }
        });
        LoginTest.awaitSuccess(done);
    }

    static CheckInActivity openCalendarFromMe() throws Exception {
        MainMenuActivity main = openApp();
        // Switches to the "me" tab before its list is used.
        click(main.findViewById(R.id.layoutMySelf));
        ListView list = (ListView) main.findViewById(R.id.listVwMe);
        list.performItemClick(null, 8, 0); // the check-in row
        // The row click records a start intent, and open builds the activity it names.
        return open(next(main));
    }

    @Test
    public void dailyPromptChecksInOnceADay() throws Exception {
        logInThroughOutsidePage("misc-checkin-prompt");
        openApp();
        click(awaitDialogView(R.id.btnCheckIn));
        TextView points = (TextView) awaitDialogView(R.id.txtVwPoints);
        // A first check-in of the day earns +5 points.
        assertEquals("+5", points.getText().toString());

        // a new start the same day asks no more
        ShadowDialog.reset();
        openApp();
        // Twenty rounds of 50 ms give the second start about a second to show a prompt before the
        // check.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void calendarPageChecksInAndCountsThePoints() throws Exception {
        logInThroughOutsidePage("misc-checkin-calendar");
        User.setLastCheckInPopTime(System.currentTimeMillis()); // the day's prompt was shown
        final CheckInActivity page = openCalendarFromMe();
        final TextView button = (TextView) page.findViewById(R.id.btnCheckIn);
        // The button becomes enabled once the page has loaded the day's check-in state.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
        click(button);
        assertEquals("+5", ((TextView) awaitDialogView(R.id.txtVwPoints)).getText().toString());
        assertFalse(button.isEnabled());
        assertEquals("已签到", button.getText().toString());
        // The page's total and the month view's streak both show the new check-in without the page
        // being reopened.
        assertEquals("5分", ((TextView) page.findViewById(R.id.txtVwPoints)).getText().toString());
        assertEquals("连续签到1天", ((TextView) page.findViewById(R.id.monthView).findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void secondCheckInTheSameDayOnlyMarksTheButton() throws Exception {
        logInThroughOutsidePage("misc-checkin-twice");
        User.setLastCheckInPopTime(System.currentTimeMillis());
        CheckInActivity page = open(new Intent(RuntimeEnvironment.getApplication(), CheckInActivity.class));
        final TextView button = (TextView) page.findViewById(R.id.btnCheckIn);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
        // The check-in is made elsewhere after the page has loaded, so the page still shows the
        // button enabled.
        checkInElsewhere();
        // Clearing toasts means any toast seen below comes from the click.
        ShadowToast.reset();
        click(button);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !button.isEnabled();
            }
        });
        assertEquals("已签到", button.getText().toString());
        // The page only marks the button checked in; it shows neither a toast nor the points
        // dialog.
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pointsHistoryListsEachCheckIn() throws Exception {
        logInThroughOutsidePage("misc-checkin-history");
        User.setLastCheckInPopTime(System.currentTimeMillis());
        // The check-in is made before the page opens, so the history has one entry to list.
        checkInElsewhere();
        CheckInActivity page = open(new Intent(RuntimeEnvironment.getApplication(), CheckInActivity.class));
        click(page.findViewById(R.id.txtVwListScore));
        CheckInScoreActivity history = open(next(page));
        final ListView list = (ListView) history.findViewById(R.id.listViewPointDetail);
        // Waits until the list has drawn at least one row.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.txtVwPoint) != null;
            }
        });
        assertEquals("+5", ((TextView) list.findViewById(R.id.txtVwPoint)).getText().toString());
        assertEquals("签到", ((TextView) list.findViewById(R.id.txtVwReason)).getText().toString());
    }
}
