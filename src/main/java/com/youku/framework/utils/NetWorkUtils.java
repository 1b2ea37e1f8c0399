/*
 * Reports on the device's network: whether there is a connection, whether it is Wi-Fi, a coarse
 * generation label for mobile data, and a local IPv4 address. Each state check goes through
 * getActiveNetwork, so all of them look at the system's default active network. isWifi also stores
 * its answer in a public static field that can be read without a context. The address lookup walks
 * the network interfaces instead of asking ConnectivityManager.
 */
package com.youku.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.youku.framework.base.Application;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The connection state from ConnectivityManager. The forms without a context use the application's.
 */
public class NetWorkUtils {

    /** The result of the last isWifi check. */
    public static boolean isWIFI = false;

    public static boolean hasInternet() {
        return hasInternet(Application.getInstance());
    }

    public static boolean hasInternet(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // An active network that is still connecting or is suspended counts as no internet.
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        return isWifi(Application.getInstance());
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        isWIFI = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        return isWIFI;
    }

    /** "wifi", "2g", "3g" or "4g" (LTE and newer) for the active connection; "" without one. */
    public static String GetNetworkType234wifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Ethernet, Bluetooth and other non-mobile types give "", the same as no connection.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        // Subtypes are grouped by generation, e.g. HSPA gives "3g"; every subtype not listed, LTE
        // among them, falls through to "4g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            default:
                return "4g";
        }
    }

    /**
     * The device's IPv4 address: the first one not on loopback, else a loopback one; "" when
     * there is none.
     */
    public static String getLocalIpAddress() {
        String loopback = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has no interfaces, which yields
            // "".
            if (interfaces == null) {
                return loopback;
            }
            for (NetworkInterface ni : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        // The first non-loopback IPv4 address ends the search at once; loopback
                        // addresses are kept only as a fallback, and the last one seen wins.
                        if (!address.isLoopbackAddress()) {
                            return address.getHostAddress();
                        }
                        loopback = address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces gives "".
            Log.e("NetWorkUtils", "getLocalIpAddress: " + e.getMessage());
        }
        return loopback;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager reads as no active network instead of throwing.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
