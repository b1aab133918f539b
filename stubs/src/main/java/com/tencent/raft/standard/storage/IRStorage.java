/*
 * Stand-in for RAFT's key-value storage interface, with a factory that opens one store per id.
 */
package com.tencent.raft.standard.storage;

public interface IRStorage {
    String getString(String key, String defaultValue);

    void putString(String key, String value);

    void remove(String key);

    String[] allKeys();

    interface IRStorageFactory {
        IRStorage createIRStorage(String storageId);
    }
}
