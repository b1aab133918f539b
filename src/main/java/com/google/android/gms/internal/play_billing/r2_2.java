/*
 * The app's own renamed size helper under the billing library's internal package: O(i) gives the
 * number of bytes i takes as an unsigned base-128 varint, which LogAndStringUtil adds to lengths.
 */
package com.google.android.gms.internal.play_billing;

public final class r2_2 {
    private r2_2() {
    }

    public static int O(int value) {
        return (352 - Integer.numberOfLeadingZeros(value) * 9) >>> 6;
    }
}
