/*
 * Source of cloud-controlled HttpDNS settings (useHttpDns, hdk, retry counts).
 */
package com.tencent.gcloud.httpdns.core.config;

public interface IRemoteConfigProvider {
    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);
}
