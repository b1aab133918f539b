/*
 * Describes AES-CMAC PRF parameters by key size in bytes. create accepts only 16 or 32 and reports
 * other sizes in bits; for example, 24 produces "Invalid key size 192". Equality and hashing
 * depend only on keySize, so two instances of the same size act as the same map key.
 */
package crypto.cmac;

import java.security.InvalidAlgorithmParameterException;
import java.util.Objects;

import primitives.Parameters;

public final class AesCmacParameters extends Parameters {
    public final int keySize;

    /**
     * The constructor does no range check; only create limits the size to 16 or 32.
     */
    public AesCmacParameters(int keySize) {
        this.keySize = keySize;
    }

    public static AesCmacParameters create(int keySizeBytes)
            throws InvalidAlgorithmParameterException {
        if (keySizeBytes != 16 && keySizeBytes != 32) {
            throw new InvalidAlgorithmParameterException(
                    String.format(
                            "Invalid key size %d; only 128-bit and 256-bit are supported",
                            keySizeBytes * 8));
        }
        return new AesCmacParameters(keySizeBytes);
    }

    @Override
    public final boolean hasIdRequirement() {
        return false;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof AesCmacParameters)) {
            return false;
        }
        AesCmacParameters that = (AesCmacParameters) o;
        return that.keySize == keySize;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(AesCmacParameters.class, keySize);
    }

    @Override
    public final String toString() {
        return "AesCmac PRF Parameters (" + keySize + "-byte key)";
    }

}
