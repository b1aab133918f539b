/*
 * AES-GCM cipher of the stored values. Its key is kept in preferences wrapped with the keystore RSA
 * pair (KeyWrapper.wrap/unwrap); a new key is made and wrapped the first time.
 */
package securestorage;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ciphers.KeyWrapper;

public final class WrappedKeyCipher implements StorageCipher {
    private static final String WRAPPED_KEY = "wrappedAesKey";
    private static final int IV_LENGTH = 12;
    private final Key key;
    private final SecureRandom random = new SecureRandom();

    public WrappedKeyCipher(KeyWrapper wrapper, SharedPreferences keyPrefs) throws Exception {
        String wrapped = keyPrefs.getString(WRAPPED_KEY, null);
        if (wrapped != null) {
            key = wrapper.unwrap(Base64.decode(wrapped, Base64.NO_WRAP));
        } else {
            byte[] raw = new byte[16];
            random.nextBytes(raw);
            SecretKeySpec spec = new SecretKeySpec(raw, "AES");
            keyPrefs.edit().putString(WRAPPED_KEY, Base64.encodeToString(wrapper.wrap(spec), Base64.NO_WRAP)).commit();
            key = spec;
        }
    }

    @Override
    public byte[] encrypt(byte[] input) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(input);
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return out;
    }

    @Override
    public byte[] decrypt(byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, input, 0, IV_LENGTH));
        return cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
    }
}
