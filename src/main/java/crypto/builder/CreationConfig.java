/*
 * Assembles an HMAC key from parameters, secret bytes and id requirement; build() checks that
 * the secret has the parameters' key size and that an id is given exactly when the variant needs one.
 */
package crypto.builder;

import crypto.mac.ActivityCallback;
import crypto.mac.HmacKey;
import crypto.secret.KeyWrapper;

import java.security.GeneralSecurityException;

public final class CreationConfig {
    public ActivityCallback parameters;
    public KeyWrapper secret;
    public Integer idRequirement;

    public HmacKey build() throws GeneralSecurityException {
        if (parameters == null || secret == null) {
            throw new GeneralSecurityException("Cannot build without parameters and/or key material");
        }
        if (parameters.keySizeBytes != secret.bytes.bytes.length) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        if (parameters.hasIdRequirement() && idRequirement == null) {
            throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
        }
        if (!parameters.hasIdRequirement() && idRequirement != null) {
            throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
        }
        return new HmacKey(parameters, secret, idRequirement);
    }
}
