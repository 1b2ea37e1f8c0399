/*
 * Exercises CloudDataService and the background helpers around it against the local server:
 * syncing at the start and when the network returns, reports sent on Wi-Fi, comments queued while
 * offline, profile changes and splash downloads. network fakes Android's connectivity by setting
 * the ConnectivityManager shadow's active network, sending the connectivity broadcast and idling
 * the main looper so receivers run before it returns. await waits with idleUntil and then asserts
 * the condition under a name, so a timeout fails with a readable message. The service under test
 * is kept in sync so tearDown can destroy it; tests that never build the service leave it null.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static com.youku.pgc.qssk.activity.NoticesTest.ok;
import static com.youku.pgc.qssk.activity.NoticesTest.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.youku.pgc.R;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.splash.SplashDefine;
import com.youku.pgc.cloudservice.AsyncPublishCommentTask;
import com.youku.pgc.cloudservice.AsyncTaskMgr;
import com.youku.pgc.cloudservice.CloudDataService;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.DeviceUtils;
import com.youku.pgc.utils.HotWordsUtils;
import com.youku.pgc.utils.PathUtils;
import com.youku.pgc.utils.SplashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(LocalServerTestRunner.class)
public class BackgroundServicesTest {
    /**
     * Set by the tests that start CloudDataService; still null in tests that never build it.
     */
    private ServiceController<CloudDataService> sync;

    @Before
    public void setUp() throws Exception {
        LoginTest.startLoggedOut();
    }

    @After
    public void tearDown() {
        // Only the tests that built the service have one to destroy.
        if (sync != null) {
            sync.destroy();
        }
        User.setUserTokenStatus(0);
    }

    /** Android's connectivity broadcast, connected on Wi-Fi or not connected. */
    private static void network(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When not connected the active network is null, which is what the connectivity manager
        // reports with no network at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // EXTRA_NO_CONNECTIVITY is the opposite of connected, so a receiver reading either the
        // extra or the active network comes to the same answer.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        // Idling runs the receivers on the main looper now, before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(final String what, Callable<Boolean> done) throws Exception {
        idleUntil(done);
        // The condition is checked once more after idleUntil returns, so a wait that ends while it
        // is still false fails here with the given message.
        assertTrue(what, done.call());
    }

    @Test
    public void userDataIsSyncedAtTheStartAndWhenTheNetworkReturns() throws Exception {
        LoginTest.logInThroughOutsidePage("sync-a");
        String a = User.getUserId();
        final String[] b = person("sync-b");
        final String[] c = person("sync-c");
        // User a follows b, so after the sync the relation cache should hold b.
        ok(User.getUserToken(), "cloudcommunity/relation/create", "friend_uid_array", "[" + b[0] + "]");
        // b starts a conversation with a; its id is kept to look it up in ConversationMgr once the
        // sync has run.
        final long fromB = ok(b[1], "cloudcommunity/conversation/create", "member_array", "[" + a + "]").getLong("id");

        // Timer threads already running before the service starts, including ones left by other
        // tests, are recorded so they can be left out of the count at the end.
        final Set<Thread> others = timers();
        sync = Robolectric.buildService(CloudDataService.class).create();
        network(true); // as Android's sticky broadcast reaches the receiver at the start
        await("conversation and follow synced", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConversationMgr.get(fromB) != null && RelationMgr.getByUid(b[0]) != null;
            }
        });

        network(false);
        final long fromC = ok(c[1], "cloudcommunity/conversation/create", "member_array", "[" + a + "]").getLong("id");
        // The timer threads while offline; the timer the network's return starts must be a new
        // one, not one of these.
        final Set<Thread> offline = timers();
        network(true);
        await("conversation made while offline synced", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConversationMgr.get(fromC) != null;
            }
        });
        await("one timer runs, the one the network's return started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // From the timers running now the baseline taken before the service started is
                // removed, which leaves only timers started since; exactly one may remain, and it
                // must not be one of those seen while offline.
                Set<Thread> running = timers();
                running.removeAll(others);
                return running.size() == 1 && !offline.containsAll(running);
            }
        });
    }

    /** The threads of the timers running (java.util.Timer names its thread "Timer-<n>"). */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<Thread>();
        // getAllStackTraces has an entry for each live thread, so its keys cover every running
        // thread, timer threads among them.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void statisticsCrashesActivityAndHotWordsAreReportedOnWifi() throws Exception {
        LoginTest.logInThroughOutsidePage("reports-a");
        network(true);
        // A search for this keyword should make it appear among the hot words the service fetches.
        NoticesTest.call(User.getUserToken(), "cloudsearch/manage/search", "keyword", "火锅", "category", "[3]");
        // A crash log placed in the crash folder should be sent as a crash report; its text "boom"
        // is what the check below looks for.
        FileOutputStream crash = new FileOutputStream(PathUtils.getCrashPath() + "crash_1.log");
        crash.write("java.lang.IllegalStateException: boom".getBytes("UTF-8"));
        crash.close();

        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("860000000000001"); // the device's own id, which the activity report needs
        // Gathers device info from the phone now that it has an id, before the service starts and
        // builds its reports.
        DeviceUtils.gatherDeviceInfo(RuntimeEnvironment.getApplication(), phone);
        sync = Robolectric.buildService(CloudDataService.class).create();
        final String uid = User.getUserId();
        await("reports", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The local server's record of reports: "hlog" holds an array for each report API
                // and "alive" holds the activity reports.
                JSONObject reports = new JSONObject(LocalServerTestRunner.reports());
                JSONObject hlog = reports.getJSONObject("hlog");
                // All four must hold at once: the crash text was sent, the test log and the
                // activity report both carry this user's uid, and the hot words include the
                // keyword searched above.
                return hlog.has("CloudService/AppCrashLog") && hlog.getJSONArray("CloudService/AppCrashLog").toString().contains("boom")
                        && hlog.has("CloudService/test") && hlog.getJSONArray("CloudService/test").toString().contains("\"uid\":\"" + uid + "\"")
                        && reports.getJSONArray("alive").toString().contains("\"uid\":\"" + uid + "\"") && String.valueOf(HotWordsUtils.getHotWords()).contains("火锅");
            }
        });
    }

    /** Robolectric keeps AsyncTaskMgr's queue from test to test: tasks other tests left in flight would stay at its head. */
    private static void clearQueue() throws Exception {
        // Each of the two fields holds a collection; its clear method is called by reflection on
        // the field's declared type, and field.get(null) reads it as a static field.
        for (String name : new String[] {"list", "tasks"}) {
            Field field = AsyncTaskMgr.class.getDeclaredField(name);
            field.setAccessible(true);
            field.getType().getMethod("clear").invoke(field.get(null));
        }
        // The lock flag is reset as well, since a lock left set by another test's task could stop
        // the new task from running.
        Field lock = AsyncTaskMgr.class.getDeclaredField("isLock");
        lock.setAccessible(true);
        lock.set(null, false);
    }

    @Test
    public void aCommentQueuedOfflineIsPublishedWhenTheNetworkReturns() throws Exception {
        LoginTest.logInThroughOutsidePage("retry-a");
        // A post by the user, with no comments yet, for the queued comment to go on.
        final String post = ok(User.getUserToken(), "cloudcommunity/message/post", "type", "1", "content", "{\"text\":\"晚霞\"}").getString("id");
        network(false);
        // The queue is emptied after going offline, so the comment below is the first task in it.
        clearQueue();
        AsyncPublishCommentTask task = new AsyncPublishCommentTask(); // as the comment bar queues one
        task.setTextComment(post, "真美");
        // The task's key is the comment action followed by the post id.
        AsyncTaskMgr.addTask(EApi.COMMENT_POST.ACTION + post, task);
        // Half a second offline gives the manager time to try; the comment count must still be
        // zero afterwards.
        Thread.sleep(500);
        assertEquals(0, ok(User.getUserToken(), "cloudcommunity/message/fe_get", "msgid", post).getInt("comment_count"));

        // Only the network's return should publish the comment waiting in the queue.
        network(true);
        await("comment published", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ok(User.getUserToken(), "cloudcommunity/message/fe_get", "msgid", post).getInt("comment_count") == 1;
            }
        });
    }

    @Test
    public void profileChangesArePushedAndTheProfileIsRefreshed() throws Exception {
        LoginTest.logInThroughOutsidePage("profile-a");
        sync = Robolectric.buildService(CloudDataService.class).create();
        UpdataUserNameAndSignActivity edit = LoginTest.open(new Intent(RuntimeEnvironment.getApplication(), UpdataUserNameAndSignActivity.class)
                .putExtra("type", 1)); // the signature, as the profile screen opens it
        LoginTest.type(edit, R.id.edUpdateUserNameAndSign, "今天天气不错");
        // The save button sends the new signature to the server.
        LoginTest.click(edit.findViewById(R.id.tvTemp));
        await("pushed", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The check reads the profile from the server, so it passes only once the change
                // has been pushed, not just saved on the device.
                return "今天天气不错".equals(ok(User.getUserToken(), "cloudpassport/passport/get_user").optString("signature"));
            }
        });

        ok(User.getUserToken(), "cloudpassport/passport/update_sensi_info", "nick", "换了名字"); // from another device
        // A user-info sync request to the service should fetch the name changed on the server into
        // the local User.
        CloudDataService.postServiceAction(new Intent(Broadcast.USER_INFO_SYNC));
        await("refreshed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "换了名字".equals(User.getUserName());
            }
        });
    }

    @Test
    public void splashImagesAreDownloadedOnWifi() throws Exception {
        network(true);
        byte[] image = "a splash image".getBytes("UTF-8");
        // The splash ends an hour from now, so it is still valid when the app checks it.
        LocalServerTestRunner.splash(image, 2, "1001", System.currentTimeMillis() / 1000 + 3600); // opens post 1001
        SplashUtils.checkAndUpdateSplash(); // what the splash screen, which is missing, would call
        await("downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A file name is returned once the image has been downloaded.
                return SplashUtils.getSplashFileName() != null;
            }
        });
        SplashDefine.Resource shown = SplashUtils.getSplashResource();
        assertEquals("1001", shown.content);
        // The file named after the resource's md5 holds exactly the bytes that were published.
        assertEquals("a splash image", new String(java.nio.file.Files.readAllBytes(new File(SplashUtils.getSplashFileName(shown.md5)).toPath()), "UTF-8"));
    }
}
