/*
 * Gives native code a static way to bind or unbind a socket descriptor to the network of a given
 * network type. The network is found through ResolverCache, using the application context held by
 * HttpDnsManager, and each result or failure is logged and returned as a plain int.
 */
package com.tencent.gcloud.httpdns.base.jni.javaapi;

import com.tencent.gcloud.httpdns.NetworkResolver;
import com.tencent.gcloud.httpdns.ResolverCache;
import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.core.HttpDnsManager;

public class JavaApi {
    public static int bindSocketWithNetType(int fd, int netType, boolean isBind){
        try {
            // The context comes from HttpDnsManager, which holds null until its connectivity
            // receiver has been initialised with a non-null context.
            NetworkResolver resolver = ResolverCache.getResolver(HttpDnsManager.getAppContext(), netType);
            if (resolver != null && resolver.getNetwork() != null) {
                int result;
                if (isBind) {
                    result = resolver.bindFd(fd);
                } else {
                    result = resolver.unbindFd(fd);
                }
                DnsLog.d("c2j call bindSocketWithNetType, fd:" + fd + ", bindNetType:" + netType + ", bindElseUnbind:" + isBind + ", result:" + result);
                return result;
            }
            // -1 means no resolver or no network was available for netType; this keeps it apart
            // from -11, which is returned for anything thrown.
            return -1;
        } catch (Throwable e) {
            DnsLog.e(e, "c2j call bindSocketWithNetType exception, fd:"+fd+", bindNetType:"+netType+", bindElseUnbind:"+isBind);
            return -11;
        }
    }
}
