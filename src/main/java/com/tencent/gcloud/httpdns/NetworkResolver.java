/*
 * A network of one transport type that sockets of native code can be pinned to (see JavaApi).
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.Network;

public interface NetworkResolver {
    int initialize(Context context);

    Network getNetwork();

    int bindFd(int fd);

    int unbindFd(int fd);

    String[] resolve(String hostName);

    String getName();

    boolean checkPermission(Context context);

    boolean supportsNetworkType(int networkType);
}
