/*
 * Child-helper bucket: one bit per child position, set for hidden children. Inserting and removing
 * shift the bits after the position.
 */
package androidx.recyclerview.widget;

import java.util.BitSet;

public class c_2 {
    private BitSet bits = new BitSet();

    /** Inserts value at index, shifting later bits up by one. */
    public void I(int index, boolean value) {
        BitSet shifted = new BitSet();
        for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
            shifted.set(i < index ? i : i + 1);
        }
        if (value) {
            shifted.set(index);
        }
        bits = shifted;
    }

    /** Removes index, shifting later bits down by one; returns whether it was set. */
    public boolean J(int index) {
        boolean was = bits.get(index);
        BitSet shifted = new BitSet();
        for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
            if (i != index) {
                shifted.set(i < index ? i : i - 1);
            }
        }
        bits = shifted;
        return was;
    }

    /** Number of set bits before index. */
    public int F(int index) {
        return bits.get(0, Math.max(index, 0)).cardinality();
    }

    public boolean H(int index) {
        return bits.get(index);
    }

    @Override
    public String toString() {
        return bits.toString();
    }
}
