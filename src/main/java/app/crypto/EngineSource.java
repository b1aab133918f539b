/*
 * Gets a JCA engine instance, from a given provider or the default lookup.
 */
package app.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public interface EngineSource {
    Object getKeyAgreement(String algorithm, Provider provider) throws NoSuchAlgorithmException;
}
