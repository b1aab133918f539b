package securestorage;

import android.content.Context;

import javax.crypto.Cipher;

import extraction.CompletionCallback;

/** Keystore-backed key holder of the secure storage; also told when authentication completes. */
public interface KeyCipherStore extends CompletionCallback {
    void deleteKey() throws Exception;

    Cipher getCipher(Context context) throws Exception;
}
