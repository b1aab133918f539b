/*
 * Fetches two identifiers from the native library, the UID v8 and the XID v8, and checks each one
 * before handing it out. Every public method follows the same guard chain: the native library is
 * loaded, an app context exists, the matching report switch is open, the native value is non-null,
 * and its length is exactly 66. Each failed step returns its own negative code string instead of
 * throwing. The values are memoized in static fields behind synchronized loaders. The version
 * getters reuse the full fetch and keep only its first two characters.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

public abstract class UidV8Provider {
    /**
     * Filled lazily by loadUidV8, and stays null until the native call returns a non-null value.
     */
    private static String cachedUidV8;
    private static String cachedXidV8;

    /**
     * Synchronized on the class so concurrent first calls don't run the native lookup twice. A
     * null result isn't cached, so the next call retries. A non-null value of the wrong length is
     * cached and keeps failing the length check.
     */
    private static synchronized String loadUidV8(Context context) {
        if (cachedUidV8 == null) {
            cachedUidV8 = MGPANative.yje_v8(context);
        }
        return cachedUidV8;
    }

    private static synchronized String loadXidV8(Context context) {
        if (cachedXidV8 == null) {
            cachedXidV8 = MGPANative.zkf_v8(context);
        }
        return cachedXidV8;
    }

    public static String fetchUidV8() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        }

        Context context = AppUtil.getAppContext();
        if (context == null) {
            return "-10";
        }

        if (!isUniqueIdReportOpen()) {
            return "-13";
        }

        String uidV8 = loadUidV8(context);
        if (uidV8 == null) {
            return "-11";
        }

        // A valid value is 66 characters: a two-character prefix followed by the 64 characters
        // that are stored and that the stripped variants return.
        if (uidV8.length() != 66) {
            LogUtil.error("UID length is not right, ple check! errorid: " + uidV8);
            return "-12";
        }

        // Persists the value without its prefix, while the caller still gets all 66 characters
        // back.
        SharedPrefUtil.put("UIDV8", uidV8.substring(2));
        return uidV8;
    }

    public static String fetchUidV8Stripped() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        }

        Context context = AppUtil.getAppContext();
        if (context == null) {
            return "-10";
        }

        if (!isUniqueIdReportOpen()) {
            return "-13";
        }

        String uidV8 = loadUidV8(context);
        if (uidV8 == null) {
            return "-11";
        }

        if (uidV8.length() != 66) {
            LogUtil.error("UID length is not right, ple check! errorid: " + uidV8);
            return "-12";
        }

        String stripped = uidV8.substring(2);
        SharedPrefUtil.put("UIDV8", stripped);
        return stripped;
    }

    public static String getUidVersion() {
        if (AppUtil.getAppContext() == null) {
            return "-2";
        }

        // Goes through fetchUidV8, so it also obeys the unique-id switch and writes the
        // preference. Error codes are at most three characters, so any failure, for example "-13",
        // fails the length test and becomes "-1".
        String uidV8 = fetchUidV8();
        if (uidV8.length() == 66) {
            return uidV8.substring(0, 2);
        }

        return "-1";
    }

    public static String getXidVersion() {
        if (AppUtil.getAppContext() == null) {
            return "-2";
        }

        String xidV8 = fetchXidV8();
        if (xidV8.length() == 66) {
            return xidV8.substring(0, 2);
        }

        return "-1";
    }

    /**
     * Unlike fetchXidV8, skips the report switch and writes nothing to preferences; it only
     * returns the 64 characters after the prefix.
     */
    public static String getXidV8Value() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        }

        Context context = AppUtil.getAppContext();
        if (context == null) {
            return "-10";
        }

        String xidV8 = loadXidV8(context);
        if (xidV8 == null) {
            return "-11";
        }

        if (xidV8.length() != 66) {
            return "-12";
        }

        return xidV8.substring(2);
    }

    private static boolean isSafeIdReportOpen() {
        return DataRecorder.isSafeUniqueIdReportOpen();
    }

    private static boolean isUniqueIdReportOpen() {
        return DataRecorder.isUniqueIdReportOpen();
    }

    public static String fetchXidV8() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        }

        Context context = AppUtil.getAppContext();
        if (context == null) {
            return "-10";
        }

        // XID access is gated by the safe unique-id switch, not the switch used for the UID.
        if (!isSafeIdReportOpen()) {
            return "-13";
        }

        String xidV8 = loadXidV8(context);
        if (xidV8 == null) {
            return "-11";
        }

        if (xidV8.length() != 66) {
            return "-12";
        }

        SharedPrefUtil.put("XIDV8", xidV8.substring(2));
        return xidV8;
    }

    public static String fetchXidV8Stripped() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        }

        Context context = AppUtil.getAppContext();
        if (context == null) {
            return "-10";
        }

        if (!isSafeIdReportOpen()) {
            return "-13";
        }

        String xidV8 = loadXidV8(context);
        if (xidV8 == null) {
            return "-11";
        }

        if (xidV8.length() != 66) {
            return "-12";
        }

        String stripped = xidV8.substring(2);
        SharedPrefUtil.put("XIDV8", stripped);
        return stripped;
    }
}
