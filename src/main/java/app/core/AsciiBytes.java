package app.core;

import crypto.util.SecretKeyBytes;

import java.nio.charset.StandardCharsets;

/** Byte strings from printable ASCII text (type URLs). */
public final class AsciiBytes {
    private AsciiBytes() {
    }

    public static SecretKeyBytes fromAscii(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '!' || c > '~') throw new IllegalArgumentException("Not a printable ASCII character: " + c);
        }
        return SecretKeyBytes.copyFrom(s.getBytes(StandardCharsets.US_ASCII));
    }
}
