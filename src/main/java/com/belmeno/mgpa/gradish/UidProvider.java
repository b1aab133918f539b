/*
 * Runs the same guarded, memoized lookup as the v8 provider, but for the plain UID and XID native
 * values, which are persisted under the keys "UID" and "XID". It also offers a debug id that is
 * fetched with no cache and no context. Public methods return either the full 66-character value,
 * a stripped 64-character one, or one or two prefix characters taken from the full value. Every
 * failure is reported as a short negative code string rather than an exception. The get...Stripped
 * methods skip the report switches and never write preferences, while the fetch methods check the
 * switch and persist.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

public abstract class UidProvider {
    private static String cachedUid;
    private static String cachedXid;

    /**
     * The class-level lock keeps the first native call single. Null results are retried on the
     * next call; non-null ones are kept for the life of the process.
     */
    private static synchronized String loadUid(Context context) {
        if (cachedUid == null) {
            cachedUid = MGPANative.yje(context);
        }
        return cachedUid;
    }

    private static synchronized String loadXid(Context context) {
        if (cachedXid == null) {
            cachedXid = MGPANative.zkf(context);
        }
        return cachedXid;
    }

    public static String fetchUid() {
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

        String uid = loadUid(context);
        if (uid == null) {
            return "-11";
        }

        // Checks the same 66-character rule as the v8 provider; a wrong-length value is logged in
        // full before the "-12" code is returned.
        if (uid.length() != 66) {
            LogUtil.error("UID length is not right, ple check! errorid: " + uid);
            return "-12";
        }

        // Stores the 64 characters after the prefix, while the caller still receives all 66.
        SharedPrefUtil.put("UID", uid.substring(2));
        return uid;
    }

    public static String fetchUidStripped() {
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

        String uid = loadUid(context);
        if (uid == null) {
            return "-11";
        }

        if (uid.length() != 66) {
            LogUtil.error("UID length is not right, ple check! errorid: " + uid);
            return "-12";
        }

        String stripped = uid.substring(2);
        SharedPrefUtil.put("UID", stripped);
        return stripped;
    }

    /**
     * Synchronized because it calls the native layer every time with no cache. It needs no
     * context, so it never returns "-10".
     */
    public static synchronized String fetchDebugId() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        }

        if (!isDebugIdReportOpen()) {
            return "-13";
        }

        String debugId = MGPANative.dbg();
        if (debugId == null) {
            return "-11";
        }

        return debugId;
    }

    /**
     * Takes the first prefix character of a valid UID. Any error code from fetchUid is shorter
     * than 66 characters, so it maps to "-1".
     */
    public static String getUidFlag1() {
        if (AppUtil.getAppContext() == null) {
            return "-2";
        }

        String uid = fetchUid();
        if (uid.length() == 66) {
            return uid.substring(0, 1);
        }

        return "-1";
    }

    /**
     * Takes the second prefix character: a UID beginning "ab" gives "a" from getUidFlag1 and "b"
     * here.
     */
    public static String getUidFlag2() {
        if (AppUtil.getAppContext() == null) {
            return "-2";
        }

        String uid = fetchUid();
        if (uid.length() == 66) {
            return uid.substring(1, 2);
        }

        return "-1";
    }

    /**
     * Calls fetchXid, so it inherits the safe-id switch check and the XID preference write before
     * slicing the two-character prefix.
     */
    public static String getXidVersion() {
        if (AppUtil.getAppContext() == null) {
            return "-2";
        }

        String xid = fetchXid();
        if (xid.length() == 66) {
            return xid.substring(0, 2);
        }

        return "-1";
    }

    /**
     * Bypasses the unique-id switch and writes no preference, unlike fetchUidStripped.
     */
    public static String getUidStripped() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        }

        Context context = AppUtil.getAppContext();
        if (context == null) {
            return "-10";
        }

        String uid = loadUid(context);
        if (uid == null) {
            return "-11";
        }

        if (uid.length() != 66) {
            return "-12";
        }

        return uid.substring(2);
    }

    public static String getXidStripped() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        }

        Context context = AppUtil.getAppContext();
        if (context == null) {
            return "-10";
        }

        String xid = loadXid(context);
        if (xid == null) {
            return "-11";
        }

        if (xid.length() != 66) {
            return "-12";
        }

        return xid.substring(2);
    }

    private static boolean isDebugIdReportOpen() {
        return DataRecorder.isDebugIdReportOpen();
    }

    private static boolean isSafeIdReportOpen() {
        return DataRecorder.isSafeUniqueIdReportOpen();
    }

    private static boolean isUniqueIdReportOpen() {
        return DataRecorder.isUniqueIdReportOpen();
    }

    public static String fetchXid() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        }

        Context context = AppUtil.getAppContext();
        if (context == null) {
            return "-10";
        }

        // XID reads depend on the safe unique-id switch rather than the plain one.
        if (!isSafeIdReportOpen()) {
            return "-13";
        }

        String xid = loadXid(context);
        if (xid == null) {
            return "-11";
        }

        if (xid.length() != 66) {
            return "-12";
        }

        SharedPrefUtil.put("XID", xid.substring(2));
        return xid;
    }

    public static String fetchXidStripped() {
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

        String xid = loadXid(context);
        if (xid == null) {
            return "-11";
        }

        if (xid.length() != 66) {
            return "-12";
        }

        String stripped = xid.substring(2);
        SharedPrefUtil.put("XID", stripped);
        return stripped;
    }
}
