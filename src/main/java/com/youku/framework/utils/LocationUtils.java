package com.youku.framework.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.youku.framework.base.Application;

public class LocationUtils {

    /**
     * The newest last known location of the device's location providers; null when there is none
     * or the app may not read the location.
     */
    public static Location getLocation() {
        Location latest = null;
        try {
            LocationManager lm = (LocationManager) Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            }
        } catch (SecurityException e) {
            Log.w("LocationUtils", "no location permission");
        }
        return latest;
    }
}
