package com.belmeno.mgpa.toolkit.util;

public final class ArrayUtil {
    /** {1, 2.5} with "_" gives "1.0_2.5". */
    public static String floatArrayToString(float[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
