/* The app's own renamed byte string (read side): size() and the byte at e(index). */
package com.google.crypto.tink.shaded.protobuf;

public final class h_2 {
    private final byte[] bytes;

    public h_2(byte[] bytes) {
        this.bytes = bytes;
    }

    public int size() {
        return bytes.length;
    }

    public byte e(int index) {
        return bytes[index];
    }
}
