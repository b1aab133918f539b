/*
 * Parameters of an HMAC key: key and tag sizes in bytes, hash function and tag prefix variant.
 * Made by builder().build(), which checks them.
 */
package crypto.mac;

import app.net.http.HmacParametersBuilder;

import primitives.Parameters;

public final class ActivityCallback extends Parameters {
    public final int keySizeBytes;
    public final int tagSizeBytes;
    public final HmacHashType hashType;
    public final HmacVariant variant;

    public ActivityCallback(int keySizeBytes, int tagSizeBytes, HmacHashType hashType, HmacVariant variant) {
        this.keySizeBytes = keySizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.hashType = hashType;
        this.variant = variant;
    }

    public static HmacParametersBuilder builder() {
        return new HmacParametersBuilder();
    }

    /** Only RAW tags carry no key id. */
    @Override
    public boolean hasIdRequirement() {
        return variant != HmacVariant.RAW;
    }
}
