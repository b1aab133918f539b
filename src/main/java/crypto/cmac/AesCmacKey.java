/*
 * Pairs AES-CMAC key material with its parameters. create compares the wrapped key's byte length
 * with the parameters' keySize and throws GeneralSecurityException on a mismatch; for example,
 * 16-byte parameters with 32 key bytes are rejected. The public constructor stores both values
 * without that check.
 */
package crypto.cmac;

import java.security.GeneralSecurityException;

import crypto.util.SecretKeyBytes;
import primitives.Parameters;
import crypto.secret.KeyWrapper;

public final class AesCmacKey extends com.bumptech.glide.c_2 {

    public final AesCmacParameters parameters;
    public final KeyWrapper keyMaterial;

    public AesCmacKey(AesCmacParameters parameters, KeyWrapper keyMaterial) {
        this.parameters = parameters;
        this.keyMaterial = keyMaterial;
    }

    public static AesCmacKey create(AesCmacParameters parameters, KeyWrapper keyMaterial)
            throws GeneralSecurityException {
        // The cast requires keyMaterial.bytes to hold SecretKeyBytes; any other type fails with
        // ClassCastException before the size comparison.
        if (parameters.keySize != ((SecretKeyBytes) keyMaterial.bytes).bytes.length) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        return new AesCmacKey(parameters, keyMaterial);
    }

    // Returns the key's parameters.
    @Override
    public final Parameters i() {
        return parameters;
    }

    // This key has no ID requirement.
    @Override
    public final Integer h() {
        return null;
    }

}
