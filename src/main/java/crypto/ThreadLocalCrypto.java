/*
 * Gives each thread its own lazily built cipher, date formatter or random generator, chosen by the
 * integer type passed to the constructor. ThreadLocal calls initialValue once per thread on the
 * first get(), so Cipher, SimpleDateFormat and SecureRandom instances are never touched by two
 * threads at once. Types 0 to 7 build fixed AES transformations, a boxed zero or an HTTP date
 * formatter, and any other value yields a SecureRandom.
 */
package crypto;

import engine.CryptoRegistry;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;

import ciphers.CipherChecks;

import timezone.TimeZones;

import app.core.ProviderLookup;

public final class ThreadLocalCrypto extends ThreadLocal {
    /**
     * Selects what initialValue builds; it is fixed at construction, so one instance always hands
     * out the same kind of object on every thread.
     */
    public final int type;

    public ThreadLocalCrypto(int t) {
        type = t;
    }

    @Override
    public final Object initialValue() {
        Object rng;
        switch(type) {
            case 0:
                Cipher cipher;
                try {
                    // A GeneralSecurityException, such as an unavailable transformation, becomes
                    // an IllegalStateException thrown out of get(); because nothing was stored,
                    // the next get() on that thread runs initialValue again.
                    cipher = (Cipher) CryptoRegistry.CIPHER.factory.getInstance("AES/ECB/NoPadding");
                } catch (GeneralSecurityException ex) {
                    throw new IllegalStateException(ex);
                }
                return cipher;
            case 1:
                Cipher ctrCipher;
                try {
                    ctrCipher = (Cipher) CryptoRegistry.CIPHER.factory.getInstance("AES/CTR/NoPadding");
                } catch (GeneralSecurityException ex) {
                    throw new IllegalStateException(ex);
                }
                return ctrCipher;
            case 2:
                Cipher upperCaseCtrCipher;
                try {
                    // This is its own slot, distinct from types 1 and 3, so a thread holds a
                    // separate CTR cipher for each type even when the transformations match.
                    upperCaseCtrCipher = (Cipher) CryptoRegistry.CIPHER.factory.getInstance("AES/CTR/NOPADDING");
                } catch (GeneralSecurityException ex) {
                    throw new IllegalStateException(ex);
                }
                return upperCaseCtrCipher;
            case 3:
                Cipher secondCtrCipher;
                try {
                    secondCtrCipher = (Cipher) CryptoRegistry.CIPHER.factory.getInstance("AES/CTR/NoPadding");
                } catch (GeneralSecurityException ex) {
                    throw new IllegalStateException(ex);
                }
                return secondCtrCipher;
            case 4:
                // Type 4 stores a boxed Integer zero rather than a crypto object, so callers of
                // get() must cast to Integer.
                rng = 0;
                break;
            case 5:
                Cipher gcmCipher;
                try {
                    gcmCipher = (Cipher) CryptoRegistry.CIPHER.factory.getInstance("AES/GCM/NoPadding");
                } catch (GeneralSecurityException ex) {
                    throw new IllegalStateException(ex);
                }
                return gcmCipher;
            case 6:
                Cipher gcmSivCipher;
                try {
                    gcmSivCipher = (Cipher) CryptoRegistry.CIPHER.factory.getInstance("AES/GCM-SIV/NoPadding");
                    // When CipherChecks rejects the instance the slot holds null, and since null
                    // is a stored value that thread keeps getting null without another attempt.
                    if (!CipherChecks.isSupported(gcmSivCipher)) {
                        gcmSivCipher = null;
                    }
                } catch (GeneralSecurityException ex) {
                    throw new IllegalStateException(ex);
                }
                return gcmSivCipher;
            case 7:
                // Locale.US keeps day and month names in English whatever the device locale, and
                // the literal GMT suffix only holds because the time zone is set to GMT below.
                DateFormat rfc1123DateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                // Non-lenient parsing rejects out-of-range fields, such as a day of 32, instead of
                // rolling them into the next month.
                rfc1123DateFormatter.setLenient(false);
                rfc1123DateFormatter.setTimeZone(TimeZones.GMT);
                return rfc1123DateFormatter;
            default:
                // Try the looked-up provider first, then Conscrypt via reflection, then the platform default.
                Random random = null;
                Provider provider = ProviderLookup.getProvider();
                if (provider != null) {
                    try {
                        random = SecureRandom.getInstance("SHA1PRNG", provider);
                    } catch (GeneralSecurityException ex) {
                    }
                }
                if (random == null) {
                    Provider conscrypt = null;
                    try {
                        // Reflection avoids a compile-time dependency, and any failure, including
                        // a missing class, is swallowed and leaves conscrypt null.
                        conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt")
                                .getMethod("newProvider").invoke(null);
                    } catch (Throwable th) {
                    }
                    if (conscrypt != null) {
                        try {
                            random = SecureRandom.getInstance("SHA1PRNG", conscrypt);
                        } catch (GeneralSecurityException ex) {
                        }
                    }
                }
                if (random == null) {
                    random = new SecureRandom();
                }
                // Draws one value at creation, so any self-seeding happens during initialisation
                // rather than on a caller's first use.
                random.nextLong();
                return random;
        }
        // Only type 4 reaches this return, because it is the one case that breaks out of the
        // switch.
        return rng;
    }
}
