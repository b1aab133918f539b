// Stand-in for Google Play services' AdvertisingIdClient (an ad service outside the app).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.IOException;

/**
 * Reads the advertising id the way the ad service answers it: only when Google Play services is
 * installed, from the device's advertising settings ("advertising_id", "limit_ad_tracking").
 * Without the service, or without an id, it throws as the real client does.
 */
public final class AdvertisingIdClient {
    private AdvertisingIdClient() {}

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("Google Play services is not installed", e);
        }
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        if (id == null || id.isEmpty()) {
            throw new IOException("Advertising id service is unavailable");
        }
        boolean limited = Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0;
        return new Info(id, limited);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
