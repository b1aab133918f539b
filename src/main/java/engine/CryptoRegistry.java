/*
 * JCA engine factories: each gets an instance from the preferred provider (Conscrypt when the app
 * carries it), else from the platform's default lookup.
 */
package engine;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.Cipher;

import app.core.ProviderLookup;

public final class CryptoRegistry {
    public static final CryptoRegistry CIPHER = new CryptoRegistry(new CipherFactory());

    public final CipherFactory factory;

    private CryptoRegistry(CipherFactory factory) {
        this.factory = factory;
    }

    public static final class CipherFactory {
        public Object getInstance(String transformation) throws GeneralSecurityException {
            Provider provider = ProviderLookup.getProvider();
            if (provider != null) {
                try {
                    return Cipher.getInstance(transformation, provider);
                } catch (GeneralSecurityException e) {
                    // not offered by that provider: use the default lookup
                }
            }
            return Cipher.getInstance(transformation);
        }
    }
}
