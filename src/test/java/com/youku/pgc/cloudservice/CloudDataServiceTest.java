/*
 * Checks that CloudDataService drops its sync Timer when a connectivity broadcast reports no
 * network, and starts a new one when the network comes back. create() runs onCreate, which already
 * leaves a Timer. The broadcasts go through the application, and the test reads the service's
 * mTimer field directly to see the result.
 */
package com.youku.pgc.cloudservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.Timer;

import localserver.LocalServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(LocalServerTestRunner.class)
public class CloudDataServiceTest {

    /** Runs the main looper until the service's timer is as wanted (at most 5 s). */
    private static void awaitTimer(CloudDataService service, boolean running) throws InterruptedException {
        // Loops while the presence of a Timer differs from the wanted state, for at most 500
        // rounds of 10 ms; the assert after each call catches a timeout.
        for (int i = 0; i < 500 && (service.mTimer != null) != running; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void connectivityBroadcastsStopAndRestartTheSyncTimers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ServiceController<CloudDataService> controller = Robolectric.buildService(CloudDataService.class).create();
        CloudDataService service = controller.get();
        Timer started = service.mTimer;
        assertNotNull(started);

        // Android's broadcast reaches NoticeBroadRecvr, which NoticeMgr.init registered at the start
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        awaitTimer(service, false);
        assertNull(service.mTimer);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitTimer(service, true);
        assertNotNull(service.mTimer);
        // A new Timer object, not the first one kept.
        assertNotSame(started, service.mTimer);

        controller.destroy();
    }
}
