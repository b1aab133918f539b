package ciphers;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/** Seals a secret key for storage and opens it again. */
public interface KeyWrapper {
    byte[] wrap(SecretKeySpec key) throws Exception;

    Key unwrap(byte[] wrapped) throws Exception;
}
