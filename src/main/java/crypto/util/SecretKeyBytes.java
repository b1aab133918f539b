/*
 * An immutable byte string (key material, type URLs).
 */
package crypto.util;

import java.util.Arrays;

public final class SecretKeyBytes {
    public final byte[] bytes;

    private SecretKeyBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public static SecretKeyBytes copyFrom(byte[] data) {
        return new SecretKeyBytes(data.clone());
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SecretKeyBytes && Arrays.equals(((SecretKeyBytes) o).bytes, bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
