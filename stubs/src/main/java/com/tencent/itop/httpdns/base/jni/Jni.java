/*
 * Stand-in for the ITOP HttpDNS native library front (key and AES query crypt).
 */
package com.tencent.itop.httpdns.base.jni;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Jni {
    private static final String KEY = "itopHttpDnsKey16";

    public static String getDnsKey() {
        return KEY;
    }

    /** mode 1 encrypts, 0 decrypts (AES/ECB/PKCS5 under the key); null on failure. */
    public static byte[] dnsCrypt(byte[] data, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
