/*
 * Describes one named option with a default value and a digest updater. Equality and hashing
 * depend on the key alone.
 */
package app.imageload;

import android.text.TextUtils;

public final class Option {

    public static final com.tencent.smtt.sdk.c_2 DEFAULT_UPDATER = new com.tencent.smtt.sdk.c_2();

    public final String key;
    public final Object value;
    public final DigestUpdater updater;

    /**
     * Options.updateDigest fills this lazily with the key's bytes. Because it is volatile, other
     * threads see the cached array once it has been written.
     */
    public volatile byte[] cachedKeyBytes;

    public Option(String key, Object value, DigestUpdater updater) {
        // Null and empty keys are rejected because equals and hashCode both dereference the key.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        this.key = key;
        this.value = value;
        this.updater = updater;
    }

    /**
     * The value comes before the key here, unlike the constructor, and the shared default updater
     * is always used.
     */
    public static Option of(Object value, String key) {
        return new Option(key, value, DEFAULT_UPDATER);
    }

    @Override
    public final String toString() {
        return "Option{key='" + this.key + "'}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Option) {
            return this.key.equals(((Option) o).key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }
}
