/*
 * Builds HMAC parameters; build() refuses keys under 16 bytes, tags under 10 bytes or longer
 * than the hash gives.
 */
package app.net.http;

import crypto.mac.ActivityCallback;
import crypto.mac.HmacHashType;
import crypto.mac.HmacVariant;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

public final class HmacParametersBuilder {
    public Integer keySizeBytes;
    public Integer tagSizeBytes;
    public HmacHashType hashType;
    public HmacVariant variant = HmacVariant.RAW;

    public ActivityCallback build() throws GeneralSecurityException {
        if (keySizeBytes < 16) {
            throw new InvalidAlgorithmParameterException(
                    String.format("Invalid key size in bytes %d; must be at least 16 bytes", keySizeBytes));
        }
        if (tagSizeBytes < 10) {
            throw new GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSizeBytes));
        }
        if (tagSizeBytes > maxTagSize(hashType)) {
            throw new GeneralSecurityException(String.format(
                    "Invalid tag size in bytes %d; can be at most %d bytes for %s", tagSizeBytes, maxTagSize(hashType), hashType));
        }
        return new ActivityCallback(keySizeBytes, tagSizeBytes, hashType, variant);
    }

    private static int maxTagSize(HmacHashType hash) {
        if (hash == HmacHashType.SHA1) return 20;
        if (hash == HmacHashType.SHA224) return 28;
        if (hash == HmacHashType.SHA256) return 32;
        if (hash == HmacHashType.SHA384) return 48;
        return 64;
    }
}
