/*
 * Resolver on the cellular network, requested beside whatever network is active.
 */
package com.tencent.gcloud.httpdns;

class DefaultResolver extends TransportResolver {
    DefaultResolver() {
        super(android.net.NetworkCapabilities.TRANSPORT_CELLULAR, "DefaultResolver");
    }
}
