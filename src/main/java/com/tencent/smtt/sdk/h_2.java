/*
 * Two notifications: one when core initialisation finishes and one when view initialisation
 * finishes, the latter with a boolean.
 */
package com.tencent.smtt.sdk;

public interface h_2 {
    void onCoreInitFinished();

    void onViewInitFinished(boolean arg0);
}
