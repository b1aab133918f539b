/*
 * Secret key material held by a key object; the int is the access token it was created with.
 */
package crypto.secret;

import crypto.util.SecretKeyBytes;

public final class KeyWrapper {
    public final SecretKeyBytes bytes;

    public KeyWrapper(SecretKeyBytes bytes, int access) {
        this.bytes = bytes;
    }
}
