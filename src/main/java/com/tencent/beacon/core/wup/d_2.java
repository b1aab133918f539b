/*
 * String-building shortcuts shared across the app (renamed helper class).
 */
package com.tencent.beacon.core.wup;

public final class d_2 {
    /** q("a", 1, "b", 2, "c") gives a builder holding "a1b2c". */
    public static StringBuilder q(String s1, int i1, String s2, int i2, String s3) {
        return new StringBuilder(s1).append(i1).append(s2).append(i2).append(s3);
    }

    public static String m(String s1, String s2, String s3, String s4) {
        return s1 + s2 + s3 + s4;
    }

    public static StringBuilder r(String s1, String s2, String s3) {
        return new StringBuilder(s1).append(s2).append(s3);
    }

    public static String n(String s1, String s2, String s3, String s4, String s5) {
        return s1 + s2 + s3 + s4 + s5;
    }

    /** Key number index of the app's hidden string table; the table itself is not written, so a plain stable key. */
    public static String c(int index) {
        return "key" + index;
    }

    public static StringBuilder p(String s) {
        return new StringBuilder(s);
    }

    /** (seed + s.hashCode()) * mult: the first step of a field-by-field hash. */
    public static int h(int seed, int mult, String s) {
        return (seed + s.hashCode()) * mult;
    }

    /** Logs prefix + the error's message as an error under tag (MSDK's catch blocks). */
    public static void C(Throwable e, StringBuilder prefix, String tag) {
        android.util.Log.e("MSDKPIX", (tag == null || tag.isEmpty() ? "" : "[" + tag + "] ") + prefix.append(e.getMessage()));
    }

    /** Logs a Pigeon callback failure: code, message and details. */
    public static void D(String code, String message, String details) {
        android.util.Log.e("PigeonApi", code + ": " + message + (details == null || details.isEmpty() ? "" : " " + details));
    }

    /** GPM's catch blocks: warns prefix + the error's message under GPM's log tag. */
    public static void w(Exception e, StringBuilder prefix) {
        android.util.Log.w("GPMSDK", prefix.append(e.getMessage()).toString());
    }
}
