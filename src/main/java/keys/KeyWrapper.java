/*
 * Encryption of the Centauri log blocks: AES with the key stored under "EK" in the EKSharedPref
 * preferences. marker is the two-byte block header (format version, encrypted flag).
 */
package keys;

import android.content.SharedPreferences;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;

public final class KeyWrapper {
    public static SharedPreferences prefs;
    public static final byte[] marker = new byte[2];

    public final int kind;
    public Cipher cipher;

    public KeyWrapper(int kind, boolean flag) {
        this.kind = kind;
    }

    /** The stored log key ("" when none is stored). */
    public static String loadKey() {
        return prefs.getString("EK", "");
    }

    /** The data zero-padded to whole AES blocks and encrypted; unchanged when there is no cipher. */
    public byte[] encrypt(byte[] data) throws GeneralSecurityException {
        if (cipher == null) {
            return data;
        }
        return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
    }
}
