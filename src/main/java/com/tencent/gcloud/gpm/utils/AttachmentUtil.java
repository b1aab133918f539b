/*
 * String and hashing helpers built on standard Java crypto and Android Base64: hex, Base64, MD5
 * and SHA-1 encodings, and a request signature built with HMAC-SHA1. Both cosSignature methods
 * make a canonical form of the headers by URL-encoding and sorting them; the longer overload does
 * the same for URL parameters. They hash that canonical request with SHA-1 and sign it with a key
 * that is itself an HMAC of the validity window. Most helpers catch failures and return null, and
 * cosSignature returns null on any exception.
 */
package com.tencent.gcloud.gpm.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AttachmentUtil {
    /**
     * Lookup tables for encodeHex. A nibble value from 0 to 15 indexes the output character
     * directly.
     */
    private final static char[] digitsLower = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private final static char[] digitsUpper = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static final String UTF_8 = "utf-8";

    private static final String HMAC_ALGORITHM = "HmacSHA1";

    /**
     * Used only by bytesToHex (sha1 and md5), so their output is always lower case.
     */
    private final static char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * The & 0xFF turns a signed byte into 0 to 255 before indexing. For example, -1 becomes v=255,
     * which gives "ff" instead of an index out of range.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Signs a request that has no URL parameters. signTime is "start;end", so 100 and 200 give
     * "100;200", and it fills both q-sign-time and q-key-time. The signing key is the hex
     * HMAC-SHA1 of signTime under secretKey. The signature is the hex HMAC-SHA1 of the
     * string-to-sign, keyed with that hex key. A null headMap or header value throws inside the
     * try and yields null.
     */
    public static String cosSignature(String secretKey, String secretId, Map<String, String> headMap, String method, long startTimeSeconds, long endTimeSeconds, String path) {
        try {
            String signTime = String.valueOf(startTimeSeconds) + ";" + endTimeSeconds;
            String signKey = signature(signTime, secretKey);

            // 获取 HeaderList
            List<String> headerKeyList = new ArrayList<String>();
            List<String> headerList = new ArrayList<String>();
            Map<String, String> sortedHeaderMap = new TreeMap<String, String>();
            for (Iterator<String> iter = headMap.keySet().iterator(); iter.hasNext(); ) {
                String key = iter.next();
                String value = headMap.get(key);
                // Keys and values are URL-encoded with "+" turned into "%20", but only keys are
                // lower-cased. For example, "Content-Type" becomes "content-type" and "a b"
                // becomes "a%20b". Two keys that are equal after lower-casing collapse into one
                // entry, and the one iterated later wins.
                sortedHeaderMap.put(URLEncoder.encode(key, UTF_8).replaceAll("\\+", "%20").toLowerCase(Locale.ROOT),
                        URLEncoder.encode(value, UTF_8).replaceAll("\\+", "%20"));
            }
            // A TreeMap iterates in sorted key order, so both lists come out sorted and the signed
            // text is stable whatever the input map's order.
            for (Iterator<Map.Entry<String, String>> iter = sortedHeaderMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, String> entry = iter.next();
                headerKeyList.add(entry.getKey());
                headerList.add(entry.getKey() + "=" + entry.getValue());
            }
            String headerListStr = joinList(headerKeyList, ";");
            String headerStr = joinList(headerList, "&");

            // no URL parameters: their line stays empty
            StringBuilder sb = new StringBuilder();
            // The canonical request is the lower-case method, the path as given, then the header
            // string. Every line ends with a newline, including the last.
            sb.append(method.toLowerCase(Locale.ROOT)).append("\n")
                    .append(path).append("\n")
                    .append("\n")
                    .append(headerStr).append("\n");
            String formatString = sb.toString();
            // The string-to-sign embeds the SHA-1 hex of the canonical request, not the request
            // itself.
            String str = "sha1" + "\n" + signTime + "\n" + sha1(formatString) + "\n";
            String sign = signature(str, signKey);

            return "q-sign-algorithm=sha1&q-ak=" + secretId + "&q-sign-time=" + signTime + "&q-key-time=" + signTime
                    + "&q-header-list=" + headerListStr + "&q-url-param-list=&q-signature=" + sign;
        } catch (Exception e) {
        }
        return null;
    }

    public static char[] encodeHex(byte[] data) {
        return encodeHex(data, true);
    }

    /**
     * Returns null instead of throwing when encoding fails.
     */
    public static byte[] getUtf8Byte(final String src) {
        try {
            return src.getBytes(UTF_8);
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            return null;
        }
    }

    /**
     * Returns the raw 20-byte HMAC-SHA1 of the UTF-8 bytes of source, keyed with the UTF-8 bytes
     * of key. A new Mac is obtained on every call, so calls share no Mac state.
     */
    private static byte[] hmacSha1(final String source, final String key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] keyByte = getUtf8Byte(key);
        SecretKeySpec hmacKey = new SecretKeySpec(keyByte, HMAC_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(hmacKey);
        return mac.doFinal(getUtf8Byte(source));
    }

    /**
     * Puts the separator only between items. For example, ["a","b","c"] with ";" gives "a;b;c". A
     * null or empty list gives "", and a single item is returned alone.
     */
    public static String joinList(List<String> stringList, String paramName) {
        if (null == stringList || stringList.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(stringList.get(0));
        for (int i = 1; i < stringList.size(); i++) {
            sb.append(paramName).append(stringList.get(i));
        }

        return sb.toString();
    }

    /**
     * Returns 40 lower-case hex characters for the 20-byte digest. A missing SHA-1 provider comes
     * out as an unchecked IllegalArgumentException.
     */
    public static String sha1(final String str) {
        try {
            byte[] test = getUtf8Byte(str);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(test);
            byte[] digest = md.digest();
            return bytesToHex(digest);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Gives the HMAC as 40 lower-case hex characters. The empty-string branch is taken only when
     * hmacSha1 returns null.
     */
    private static String signature(final String source, final String key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] bytes = hmacSha1(source, key);
        if (null != bytes) {
            return new String(encodeHex(bytes));
        }
        return "";
    }

    public static String toBase64String(String src) {
        if (null == src) {
            return null;
        }
        try {
            // NO_WRAP keeps the output on one line with no trailing newline.
            return Base64.encodeToString(src.getBytes(UTF_8), Base64.NO_WRAP);
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            return null;
        }
    }

    public static String toMd5ByteToBase64String(String src) {
        if (null == src) {
            return null;
        }
        try {
            return toMd5ByteToBase64String(src.getBytes(UTF_8));
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            return null;
        }
    }

    /**
     * Takes the MD5 of the UTF-8 bytes and formats it with Utils.byte2Hex. Any failure is logged
     * and gives null.
     */
    public static String toMd5String(String s) {
        if (null == s) {
            return null;
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(s.getBytes(UTF_8));
            return bytesToHex(md5.digest());
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            return null;
        }
    }

    public static char[] encodeHex(byte[] data, boolean toLowerCase) {
        return encodeHex(data, toLowerCase ? digitsLower : digitsUpper);
    }

    /**
     * The output is twice the input length (l << 1). For byte 0xAB (-85), 0xF0 & -85 = 0xA0, and
     * shifting right by 4 gives 10, which is 'a'. Then 0x0F & -85 = 11, which is 'b'. Masking
     * before the shift keeps the sign bits out of the index.
     */
    public static char[] encodeHex(byte[] data, char[] toDigits) {
        int l = data.length;
        char[] out = new char[l << 1];
        // two characters form the hex value.
        for(int i = 0, j = 0; i < l; i++) {
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }

    /**
     * MD5 gives 16 bytes, so a non-null result is always 24 Base64 characters ending in "==". A
     * null array throws inside the try and yields null.
     */
    public static String toMd5ByteToBase64String(byte[] bytes) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(bytes, 0, bytes.length);
            return Base64.encodeToString(m.digest(), Base64.NO_WRAP);
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            return null;
        }
    }

    /**
     * Uses the same scheme as the header-only overload, with URL parameters encoded, lower-cased
     * and sorted the same way as headers. Their sorted keys go into q-url-param-list, and the
     * key=value pairs form the third line of the canonical request. A null params map or value
     * yields null.
     */
    public static String cosSignature(String secretKey, String secretId, Map<String, String> params, Map<String, String> headMap, String method, long startTimeSeconds, long endTimeSeconds, String path) {
        try {
            // 获取 URL 参数列表
            List<String> paramKeyList = new ArrayList<String>();
            List<String> paramList = new ArrayList<String>();
            Map<String, String> sortedParams = new TreeMap<String, String>();
            for (Iterator<String> iter = params.keySet().iterator(); iter.hasNext(); ) {
                String key = iter.next();
                String value = params.get(key);
                sortedParams.put(URLEncoder.encode(key, UTF_8).replaceAll("\\+", "%20").toLowerCase(Locale.ROOT),
                        URLEncoder.encode(value, UTF_8).replaceAll("\\+", "%20"));
            }
            for (Iterator<Map.Entry<String, String>> iter = sortedParams.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, String> entry = iter.next();
                paramKeyList.add(entry.getKey());
                paramList.add(entry.getKey() + "=" + entry.getValue());
            }
            String urlParamList = joinList(paramKeyList, ";");
            String httpParameters = joinList(paramList, "&");

            // 获取 HeaderList
            List<String> headerKeyList = new ArrayList<String>();
            List<String> headerList = new ArrayList<String>();
            Map<String, String> sortedHeaderMap = new TreeMap<String, String>();
            for (Iterator<String> iter = headMap.keySet().iterator(); iter.hasNext(); ) {
                String key = iter.next();
                String value = headMap.get(key);
                sortedHeaderMap.put(URLEncoder.encode(key, UTF_8).replaceAll("\\+", "%20").toLowerCase(Locale.ROOT),
                        URLEncoder.encode(value, UTF_8).replaceAll("\\+", "%20"));
            }
            for (Iterator<Map.Entry<String, String>> iter = sortedHeaderMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, String> entry = iter.next();
                headerKeyList.add(entry.getKey());
                headerList.add(entry.getKey() + "=" + entry.getValue());
            }
            String headerListStr = joinList(headerKeyList, ";");
            String headerStr = joinList(headerList, "&");

            StringBuilder sb = new StringBuilder();
            sb.append(method.toLowerCase(Locale.ROOT)).append("\n")
                    .append(path).append("\n")
                    .append(httpParameters).append("\n")
                    .append(headerStr).append("\n");
            String formatString = sb.toString();
            String signTime = String.valueOf(startTimeSeconds) + ";" + endTimeSeconds;
            String str = "sha1" + "\n" + signTime + "\n" + sha1(formatString) + "\n";
            String signKey = signature(signTime, secretKey);
            String sign = signature(str, signKey);

            return "q-sign-algorithm=sha1&q-ak=" + secretId + "&q-sign-time=" + signTime + "&q-key-time=" + signTime
                    + "&q-header-list=" + headerListStr + "&q-url-param-list=" + urlParamList + "&q-signature=" + sign;
        } catch (Exception e) {
        }
        return null;
    }

}
