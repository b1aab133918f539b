/*
 * Checks that an AES-GCM-SIV cipher computes RFC 8452 output (some providers ship a different
 * algorithm under that name).
 */
package ciphers;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherChecks {
    private CipherChecks() {
    }

    /** RFC 8452 C.1: key 01 00.., nonce 03 00.., empty plaintext and AAD. */
    public static boolean isSupported(Cipher cipher) {
        byte[] key = new byte[16];
        key[0] = 1;
        byte[] nonce = new byte[12];
        nonce[0] = 3;
        byte[] expected = {(byte) 0xdc, 0x20, (byte) 0xe2, (byte) 0xd8, 0x3f, 0x25, 0x70, 0x5b,
                (byte) 0xb4, (byte) 0x9e, 0x43, (byte) 0x9e, (byte) 0xca, 0x56, (byte) 0xde, 0x25};
        try {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            return Arrays.equals(cipher.doFinal(new byte[0]), expected);
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }
}
