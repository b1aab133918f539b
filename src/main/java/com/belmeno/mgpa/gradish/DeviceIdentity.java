/*
 * Returns device identifiers, preferring values cached in shared preferences and otherwise asking
 * UidV8Provider.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import java.util.concurrent.ConcurrentHashMap;

public abstract class DeviceIdentity {
    private static final String logTag = CloudConstants.APP_PREFIX;

    private static String cachedXid = "";
    private static ConcurrentHashMap identityCache = new ConcurrentHashMap();

    public static String getUid() {
        String cachedUid = SharedPrefUtil.get("UIDV8", null);
        // The cached value is used only if it is exactly 64 characters long; a missing value or
        // any other length falls through to the provider.
        return cachedUid != null && cachedUid.length() == 64 ? cachedUid : UidV8Provider.fetchUidV8Stripped();
    }

    public static String getXid() {
        String cachedXid = SharedPrefUtil.get("XIDV8", null);
        return cachedXid != null && cachedXid.length() == 64 ? cachedXid : UidV8Provider.fetchXidV8Stripped();
    }

    public static String getXidFallback() {
        String cachedXid = SharedPrefUtil.get("XIDV8", null);
        // This differs from getXid only in its fallback, which calls getXidV8Value instead of
        // fetchXidV8Stripped.
        return cachedXid != null && cachedXid.length() == 64 ? cachedXid : UidV8Provider.getXidV8Value();
    }
}
