/*
 * Declares one method that feeds key bytes and a value into a message digest.
 */
package app.imageload;

import java.security.MessageDigest;

public interface DigestUpdater {

    void updateDigest(byte[] bArr, Object obj, MessageDigest messageDigest);
}
