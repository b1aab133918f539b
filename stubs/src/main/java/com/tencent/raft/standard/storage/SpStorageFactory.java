/*
 * Stand-in for RAFT's default storage service: each storage id is a SharedPreferences file.
 */
package com.tencent.raft.standard.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpStorageFactory implements IRStorage.IRStorageFactory {
    private final Context context;

    public SpStorageFactory(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public IRStorage createIRStorage(String storageId) {
        final SharedPreferences sp = context.getSharedPreferences(storageId, Context.MODE_PRIVATE);
        return new IRStorage() {
            public String getString(String key, String defaultValue) { return sp.getString(key, defaultValue); }
            public void putString(String key, String value) { sp.edit().putString(key, value).commit(); }
            public void remove(String key) { sp.edit().remove(key).commit(); }
            public String[] allKeys() { return sp.getAll().keySet().toArray(new String[0]); }
        };
    }
}
