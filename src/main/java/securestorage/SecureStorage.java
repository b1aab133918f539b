/*
 * flutter_secure_storage's store: its preferences, the cipher values are encrypted with, and the
 * factory that makes that cipher from an authenticated javax Cipher.
 */
package securestorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Cipher;

public class SecureStorage {
    public final Context context;
    public SharedPreferences preferences;
    public StorageCipher storageCipher;
    public final CipherFactory cipherFactory;

    public SecureStorage(Context context, CipherFactory cipherFactory) {
        this.context = context;
        this.cipherFactory = cipherFactory;
    }

    /** Writes every entry, encrypted with cipher and Base64 encoded, to target in one commit. */
    public static void writeAll(Map<?, ?> values, SharedPreferences target, StorageCipher cipher) throws Exception {
        SharedPreferences.Editor editor = target.edit();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            byte[] sealed = cipher.encrypt(String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8));
            editor.putString(String.valueOf(entry.getKey()), Base64.encodeToString(sealed, Base64.NO_WRAP));
        }
        editor.commit();
    }

    public interface CipherFactory {
        StorageCipher createCipher(Context context, Cipher cipher) throws Exception;
    }
}
