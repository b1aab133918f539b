/*
 * Creates an AES-CMAC factory only after two checks pass: StringUtils.isCompatible(1) must hold,
 * and the given provider must supply an "AESCMAC" Mac. Either failure is raised as
 * GeneralSecurityException. The returned factory holds no state.
 */
package crypto.keyset;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import crypto.util.SecretKeyBytes;

import crypto.config.StringUtils;

import crypto.mac.AppRequest;

/** Factory of AES CMAC implementations. */
public final class AesCmacMacFactory {

  public static AesCmacMacFactory create(
      AppRequest key, Provider provider)
      throws GeneralSecurityException {
    if (!StringUtils.isCompatible(1)) {
      throw new GeneralSecurityException("Cannot use AES-CMAC in FIPS-mode.");
    }
    try {
      // Called only as an availability probe. NoSuchAlgorithmException is rewrapped as
      // GeneralSecurityException with the original as its cause.
      Mac.getInstance("AESCMAC", provider);
    } catch (NoSuchAlgorithmException e) {
      throw new GeneralSecurityException("AES-CMAC not available.", e);
    }
    key.parameters.getKeySizeBytes();
    new SecretKeySpec(((SecretKeyBytes) key.secret.bytes).toByteArray(), "AES");
    return new AesCmacMacFactory();
  }
}
