package com.belmeno.tgpatask.transceivertool.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/** Keeps the last known location when the app holds a location permission. */
public class LocationUtil {
    private static volatile Location lastLocation = null;

    public static void refreshLocation(Context context) {
        if (context == null || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (lastLocation == null || l.getTime() > lastLocation.getTime())) {
                    lastLocation = l;
                }
            }
        } catch (SecurityException e) {
            LogUtil.e(com.belmeno.tgpatask.transceivertool.constant.ConfigConsts.LOG_TAG, "location refresh failed:" + e);
        }
    }
}
