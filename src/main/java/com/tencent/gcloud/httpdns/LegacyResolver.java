/*
 * Resolver on the Wi-Fi network.
 */
package com.tencent.gcloud.httpdns;

class LegacyResolver extends TransportResolver {
    LegacyResolver() {
        super(android.net.NetworkCapabilities.TRANSPORT_WIFI, "LegacyResolver");
    }
}
