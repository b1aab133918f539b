/*
 * Contract that returns a byte array for an input and a requested output length, and may throw
 * GeneralSecurityException.
 */
package crypto.cmac;

import java.security.GeneralSecurityException;

public interface PrfPrimitive {
    byte[] computePrf(byte[] input, int outputLength) throws GeneralSecurityException;
}
