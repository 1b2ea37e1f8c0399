/*
 * Uses Robolectric's shadow ConnectivityManager to set the active network, then checks
 * NetWorkUtils's type label ("wifi", "2g", "3g", "4g" or ""), its online and wifi checks, and the
 * static isWIFI flag. Some calls pass the context and some pass none, and both read the same
 * shadowed state under the app's own Application class.
 */
package com.youku.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.youku.framework.base.Application.class)
public class NetWorkUtilsTest {

    /**
     * Builds a connected, available NetworkInfo; the subtype only sets the generation of a mobile
     * network.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkTypeAndStateFollowTheActiveConnection() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // the emulated device starts online, as requests need
        assertTrue(NetWorkUtils.hasInternet());

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("wifi", NetWorkUtils.GetNetworkType234wifi(context));
        assertTrue(NetWorkUtils.isWifi());
        // isWIFI reads true after the checks on a wifi network and false after those on mobile
        // below.
        assertTrue(NetWorkUtils.isWIFI);

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        // The mobile label follows the subtype: EDGE gives 2g, HSPA gives 3g and LTE gives 4g.
        assertEquals("2g", NetWorkUtils.GetNetworkType234wifi(context));
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
        assertEquals("3g", NetWorkUtils.GetNetworkType234wifi(context));
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("4g", NetWorkUtils.GetNetworkType234wifi(context));
        assertFalse(NetWorkUtils.isWifi(context));
        assertFalse(NetWorkUtils.isWIFI);

        // No active network means offline, and the type label is then empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetWorkUtils.hasInternet(context));
        assertEquals("", NetWorkUtils.GetNetworkType234wifi(context));
    }
}
