/*
 * Lookup tables of unboxed enum values: values(n) is {1, ..., n}, so a raw ordinal k from native
 * maps to k + 1, and ordinal(v) turns such a value back into its 0-based ordinal.
 */
package util;

public final class IntArrays {
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int ordinal(int value) {
        return value - 1;
    }
}
