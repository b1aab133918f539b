/*
 * Builds recursive-resolution HttpUrlConfigs from the first of three token sources that yields a
 * non-empty config list: the cloud token from ConfigManager, then the caller's token, then the
 * default token from JniWrapper. Each token is decoded natively and passed to
 * HttpUrlConfigs.fromJson together with its hash segment and a leading number that differs per
 * source (3, 2, 1). Null is returned only when all three sources miss.
 */
package com.tencent.gcloud.httpdns.plugin;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.core.config.ConfigManager;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;

public final class HttpUrlConfigsCreator {

    public static HttpUrlConfigs createRecursiveConfigs(String userToken) {
        // 尝试获取云端递归解析配置，需要根据token解析
        String dnsHdk = ConfigManager.getDnsHdk();
        if (!TextUtils.isEmpty(dnsHdk)) {
            HttpUrlConfigs result = HttpUrlConfigs.fromJson(
                    3, getHashFromToken(dnsHdk),
                    JniWrapper.decodeRecursiveConfig(dnsHdk));
            // A result that is null or has an empty mConfigs list counts as a miss, so the next
            // source is tried.
            if (result != null && !result.mConfigs.isEmpty()) {
                DnsLog.d("HttpUrlConfigsCreator from cloud, token:" + dnsHdk);
                return result;
            }
        }

        // 第二次尝试获取用户参数设置，需要根据token解析
        if (!TextUtils.isEmpty(userToken)) {
            HttpUrlConfigs result = HttpUrlConfigs.fromJson(
                    2, getHashFromToken(userToken),
                    JniWrapper.decodeRecursiveConfig(userToken));
            if (result != null && !result.mConfigs.isEmpty()) {
                DnsLog.d("HttpUrlConfigsCreator from user, token:" + userToken);
                return result;
            }
        }

        // 从默认配置获取token，需要根据token解析
        String token = JniWrapper.getRecursiveConfig();
        // Unlike the first two sources, the default token is not checked for emptiness before
        // decoding. getHashFromToken still turns an empty or null token into an empty hash.
        HttpUrlConfigs result = HttpUrlConfigs.fromJson(
                1, getHashFromToken(token),
                JniWrapper.decodeRecursiveConfig(token));
        if (result != null && !result.mConfigs.isEmpty()) {
            DnsLog.d("HttpUrlConfigsCreator from default, token:" + token);
            return result;
        }

        DnsLog.d("HttpUrlConfigsCreator from none, failed to get");
        return null;
    }

    private static String getHashFromToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        // Returns the second dash-separated segment: "a-b-c" gives "b", while a token with no dash
        // gives an empty string.
        String[] tokens = token.split("-");
        if (tokens.length < 2) {
            return "";
        }
        return tokens[1];
    }
}
