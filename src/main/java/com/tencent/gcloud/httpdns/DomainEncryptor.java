/*
 * Query encryption of the HttpDNS protocol: with a key, the domain (and the reply) is DES/ECB
 * hex text; without a key both travel in clear.
 */
package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DomainEncryptor {
    private static byte[] des(int mode, byte[] data, String key) throws Exception {
        byte[] k = new byte[8];
        byte[] kb = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(kb, 0, k, 0, Math.min(8, kb.length));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "DES"));
        return cipher.doFinal(data);
    }

    /** "" when encryption fails. */
    public static String encrypt(String domain, String key) {
        if (TextUtils.isEmpty(key)) {
            return domain;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : des(Cipher.ENCRYPT_MODE, domain.getBytes(StandardCharsets.UTF_8), key)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** "" when the text is not valid for the key. */
    public static String decrypt(String hex, String key) {
        if (TextUtils.isEmpty(key)) {
            return hex;
        }
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(des(Cipher.DECRYPT_MODE, data, key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
