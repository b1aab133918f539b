/*
 * The Conscrypt security provider when the app carries it, else null.
 */
package app.core;

import java.security.Provider;

public final class ProviderLookup {
    public static Provider getProvider() {
        try {
            Class<?> conscrypt = Class.forName("org.conscrypt.Conscrypt");
            return (Provider) conscrypt.getMethod("newProvider").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
