/*
 * Stand-in for the HttpDNS plugin native library front. It holds no built-in token, and decodes
 * only its own token form "<ver>-<hash>-<base64 of the JSON server list>"; anything else gives "".
 */
package com.tencent.gcloud.httpdns.plugin;

import android.util.Base64;

final class JniWrapper {
    static String getRecursiveConfig() {
        return "";
    }

    static String decodeRecursiveConfig(String token) {
        String[] parts = token == null ? new String[0] : token.split("-", 3);
        if (parts.length < 3) {
            return "";
        }
        try {
            return new String(Base64.decode(parts[2], Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
