/*
 * Holds option values keyed by Option and serves as a cache key. Equality, hashing and digest
 * updates all derive from the stored map.
 */
package app.imageload;

import java.security.MessageDigest;

import maps.ArrayMap;

public final class Options implements CacheKey {

    public final ArrayMap values = new ArrayMap(0);

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        // Entries are fed in index order, and each updater receives the option's key bytes along
        // with the stored value, so the digest changes when either one changes.
        for (int i = 0; i < this.values.size; ++i) {
            Option option = (Option) this.values.keyAt(i);
            Object value = this.values.valueAt(i);

            DigestUpdater updater = option.updater;
            // The key bytes are computed once per Option and reused on later calls.
            if (option.cachedKeyBytes == null) {
                option.cachedKeyBytes = option.key.getBytes(CacheKey.CHARSET);
            }
            updater.updateDigest(option.cachedKeyBytes, value, messageDigest);
        }
    }

    public final Object getOptionValue(Option option) {
        ArrayMap arrayMap = this.values;
        // If an option was never set here, the Option's own default is returned. Checking
        // containsKey first means a stored null still takes precedence over the default.
        return arrayMap.containsKey(option) ? arrayMap.get(option) : option.value;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Options) {
            return this.values.equals(((Options) o).values);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "Options{values=" + this.values + "}";
    }
}
