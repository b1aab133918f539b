/*
 * Told by ConnectivityChangeReceiver when the network type changes.
 */
package com.tencent.gcloud.httpdns.core;

public interface NetworkChangeListener {
    void onChange();
}
