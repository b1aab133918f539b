package securestorage;

import android.content.SharedPreferences;

import extraction.CompletionCallback;

/** A biometric-to-biometric migration: the store, where values go, and who is told the outcome. */
public final class MigrationSession {
    public final SecureStorage storage;
    public final SharedPreferences target;
    public final CompletionCallback callback;

    public MigrationSession(SecureStorage storage, SharedPreferences target, CompletionCallback callback) {
        this.storage = storage;
        this.target = target;
        this.callback = callback;
    }
}
