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
}
