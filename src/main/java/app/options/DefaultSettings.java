/*
 * Singleton value type with no fields. equals returns true for the same object and false for
 * non-DefaultSettings objects. Otherwise it ANDs five Preconditions.equal checks on null pairs.
 * hashCode hashes one fixed nine-element array, so every instance gets the same hash.
 */
package app.options;

import java.util.Arrays;

import connection.service.Preconditions;

public final class DefaultSettings {
    public static final DefaultSettings INSTANCE = new DefaultSettings();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DefaultSettings)) {
            return false;
        }
        return Preconditions.equal(null, null)
               && Preconditions.equal(null, null)
               && Preconditions.equal(null, null)
               && Preconditions.equal(null, null)
               && Preconditions.equal(null, null);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
