/*
 * Stand-in for the CrashSight SDK's AWS Signature V4 base: the request target and the
 * canonical-request pieces (headers lower-cased and sorted, query sorted and URI-encoded, SHA-256
 * and HMAC helpers) that AwsV4Signer assembles.
 */
package com.dravovik.crashsight.proguard;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.dravovik.crashsight.CrashSightStrategy;

public abstract class AwsSigner {
    public final URL url;
    public final String httpMethod;
    public final String service;
    public final String region;
    public final SimpleDateFormat timestampFormat = utc("yyyyMMdd'T'HHmmss'Z'");
    public final SimpleDateFormat dateStampFormat = utc("yyyyMMdd");

    public AwsSigner(URL url, String httpMethod, String service, String region) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.service = service;
        this.region = region;
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return f;
    }

    private static TreeMap<String, String> lowerSorted(Map<String, String> headers) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            sorted.put(e.getKey().toLowerCase(Locale.US), e.getValue().trim().replaceAll("\\s+", " "));
        }
        return sorted;
    }

    public static String signedHeaders(Map<String, String> headers) {
        return String.join(";", lowerSorted(headers).keySet());
    }

    public static String canonicalHeaders(Map<String, String> headers) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : lowerSorted(headers).entrySet()) {
            sb.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }

    public static String canonicalQuery(Map<String, String> params) {
        if (params == null || params.isEmpty()) return "";
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sorted.put(encode(e.getKey()), encode(e.getValue()));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String canonicalRequest(URL url, String method, String query, String signedHeaders,
            String canonicalHeaders, String payload) {
        String path = url.getPath();
        return method + "\n" + (path == null || path.isEmpty() ? "/" : path) + "\n" + query + "\n" + canonicalHeaders
                + "\n" + signedHeaders + "\n" + CrashSightStrategy.ReflectionUtil.toHex(sha256(payload == null ? "" : payload));
    }

    public static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] hmac(String data, byte[] key, String algorithm) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
