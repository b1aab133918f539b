/*
 * A PRF used for short inputs.
 */
package prfimpl;

import java.security.GeneralSecurityException;

public interface ShortInputPrf {
    byte[] computePrf(byte[] input, int outputLength) throws GeneralSecurityException;
}
