/*
 * Immutable key for one service binding, made of a required string value, a package name that is
 * always the same constant, and a trusted flag. equals and hashCode cover the same fields, so keys
 * can be compared and used as handler message tokens.
 */
package connection.service;

import android.text.TextUtils;

import java.util.Arrays;

public final class ServiceKey {
    public final String value;
    public final String packageName;
    public final boolean trusted;

    /**
     * A null or empty value is rejected with IllegalArgumentException, so value is never null
     * afterwards.
     */
    public ServiceKey(String value, boolean trusted) {
        if (TextUtils.isEmpty(value)) throw new IllegalArgumentException("Given String is empty or null");
        this.value = value;
        if (TextUtils.isEmpty("com.google.android.gms")) throw new IllegalArgumentException("Given String is empty or null");
        packageName = "com.google.android.gms";
        this.trusted = trusted;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ServiceKey)) return false;
        ServiceKey serviceKey = (ServiceKey) obj;
        return Preconditions.equal(value, serviceKey.value) && Preconditions.equal(packageName, serviceKey.packageName) && Preconditions.equal(null, null) && trusted == serviceKey.trusted;
    }

    @Override
    public final int hashCode() {
        // Mixes in the same fields equals compares, plus constants, so equal keys always yield
        // equal hashes.
        return Arrays.hashCode(new Object[]{value, packageName, null, 4225, Boolean.valueOf(trusted)});
    }

    @Override
    public final String toString() {
        String str = value;
        if (str != null) return str;
        Preconditions.checkNotNull(null);
        throw null;
    }
}
