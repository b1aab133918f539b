/*
 * Keeps a per-instance secret plus static values created once per class load: 40 random bytes,
 * their ASCII string, and a fixed-prefix key with a random suffix. setSecret mirrors each secret
 * into KeyParts as three slices.
 */
package app.network.handler;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import app.keys.KeyParts;

/**
 * Holds the secret used to encrypt request parameters.
 * <p>
 * {@link #randomBytes} holds 40 random bytes per process and {@link #asciiKey} their ASCII
 * string; {@link #defaultKey} is a fixed prefix followed by a random number.
 * <p>
 * {@link #setSecret} also splits the secret into three parts and stores each one in
 * {@code KeyParts} (keyOne, keyTwo, keyThree).
 */
public final class SecretHolder {
    public static final byte[] randomBytes;
    public static String asciiKey;

    public String secret;
    public static final String defaultKey;

    static {
        randomBytes = new byte[40];
        SecureRandom rnd = new SecureRandom();
        rnd.nextBytes(randomBytes);
        try {
            asciiKey = new String(randomBytes, "ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            asciiKey = new String(randomBytes);
        }
        // nextInt can be negative, so the suffix may begin with a minus sign.
        defaultKey = "1234567890123456" + rnd.nextInt() + "";
    }

    /** Stores the secret and splits it into {@code KeyParts}. */
    public final void setSecret(String secret) {
        if (secret != null) {
            // Splits at n/3 and 2n/3, rounded down. For a 10-character secret the slices are
            // [0,3), [3,6) and [6,10), so the last slice takes the remainder. A null secret skips
            // KeyParts but is still stored as null.
            KeyParts.put(KeyParts.keyOne, secret.substring(0, secret.length() / 3));
            KeyParts.put(KeyParts.keyTwo, secret.substring(secret.length() / 3, (secret.length() / 3) * 2));
            KeyParts.put(KeyParts.keyThree, secret.substring((secret.length() / 3) * 2));
        }
        this.secret = secret;
    }
}
