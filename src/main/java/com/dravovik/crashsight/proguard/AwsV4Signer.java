/*
 * Builds an AWS Signature Version 4 Authorization header value, using the URL, HTTP method,
 * service and region held by AwsSigner. It adds the x-amz-date and Host headers to the caller's
 * map, derives canonical headers, query and request through inherited helpers, and hashes that
 * request into a string to sign. The string is then signed with a key chained through date,
 * region, service and the aws4_request marker.
 */
package com.dravovik.crashsight.proguard;

import com.dravovik.crashsight.CrashSightStrategy;

import java.net.URL;
import java.util.Date;
import java.util.Map;

import text.StringUtils;
import unnamed.LogAndStringUtil;

public final class AwsV4Signer extends AwsSigner {
    public AwsV4Signer(URL url, String method, String service, String region) {
        super(url, method, service, region);
    }

    public final String buildAuthorization(Map<String, String> headers, Map<String, String> queryParams, String payload, String accessKeyId, String secretKey, long timeOffset) {
        Date now = new Date();
        // timeOffset shifts the signing clock in milliseconds; an offset of 5000 signs as if 5
        // seconds later, and the shifted time feeds both amzDate and dateStamp.
        Date signingDate = new Date(now.getTime() + timeOffset);
        String amzDate = timestampFormat.format(signingDate);
        headers.put("x-amz-date", amzDate);
        String host = url.getHost();
        int port = url.getPort();
        // getPort is -1 when the URL names no port, so only an explicit port is appended; port
        // 8443, for example, gives the host plus ":8443".
        if (port >= 0) {
            host = host.concat(":" + Integer.toString(port));
        }
        headers.put("Host", host);
        // Both headers are put in before signing, so they appear in the signed and canonical
        // header lists, and the caller's map keeps them afterward.
        String signedHeaders = signedHeaders(headers);
        String canonicalHeaders = canonicalHeaders(headers);
        String canonicalRequest = canonicalRequest(url, httpMethod, canonicalQuery(queryParams), signedHeaders, canonicalHeaders, payload);
        String serviceName = service;
        String dateStamp = dateStampFormat.format(signingDate);
        StringBuilder scopeBuilder = StringUtils.builderOf(dateStamp, "/");
        scopeBuilder.append(region);
        scopeBuilder.append("/");
        // The scope reads dateStamp/region/service/aws4_request.
        String scope = StringUtils.appendToString(scopeBuilder, serviceName, "/aws4_request");
        StringBuilder stringToSignBuilder = StringUtils.startBuilder("AWS4-HMAC-SHA256\n", amzDate, "\n", scope, "\n");
        stringToSignBuilder.append(CrashSightStrategy.ReflectionUtil.toHex(sha256(canonicalRequest)));
        String stringToSign = stringToSignBuilder.toString();
        byte[] secretBytes = ("AWS4" + secretKey).getBytes();
        // Key chain: HMAC-SHA256 of dateStamp keyed by "AWS4" plus the secret, then region, then
        // service, then "aws4_request"; the last key signs stringToSign.
        byte[] dateKey = hmac(dateStamp, secretBytes, "HmacSHA256");
        byte[] regionKey = hmac(region, dateKey, "HmacSHA256");
        byte[] signature = hmac(stringToSign, hmac("aws4_request", hmac(serviceName, regionKey, "HmacSHA256"), "HmacSHA256"), "HmacSHA256");
        String credential = com.tencent.beacon.core.wup.d_2.m("Credential=", accessKeyId, "/", scope);
        String signedHeadersPart = LogAndStringUtil.concat2("SignedHeaders=", signedHeaders);
        StringBuilder sb = new StringBuilder("Signature=");
        sb.append(CrashSightStrategy.ReflectionUtil.toHex(signature));
        String signaturePart = sb.toString();
        StringBuilder authorization = StringUtils.startBuilder("AWS4-HMAC-SHA256 ", credential, ", ", signedHeadersPart, ", ");
        authorization.append(signaturePart);
        return authorization.toString();
    }
}
