/*
 * Small string and file-name helpers.
 */
package util;

import java.io.File;

public final class StringUtils {
    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** append(5, "n:") gives "n:5". */
    public static String append(int value, String prefix) {
        return prefix + value;
    }

    /** concat(7, "n:") gives "n:7". */
    public static String concat(long value, String prefix) {
        return prefix + value;
    }

    /** A builder holding a then b. */
    public static StringBuilder joinToBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    /** A builder holding a to e in order. */
    public static StringBuilder joinFiveToBuilder(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    /** Logs prefix + value at info level under tag. */
    public static void log(int value, String prefix, String tag) {
        android.util.Log.i(tag, prefix + value);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder concatToBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
