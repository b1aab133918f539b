/* The app's own renamed byte string: size(), the byte at e(index), a copy of a range (i) and of the whole (l). */
package com.google.crypto.tink.shaded.protobuf;

public final class h_2 {
    private final byte[] bytes;

    public h_2(byte[] bytes) {
        this.bytes = bytes;
    }

    public static h_2 i(byte[] bytes, int offset, int length) {
        return new h_2(java.util.Arrays.copyOfRange(bytes, offset, offset + length));
    }

    public byte[] l() {
        return bytes.clone();
    }

    public int size() {
        return bytes.length;
    }

    public byte e(int index) {
        return bytes[index];
    }
}
