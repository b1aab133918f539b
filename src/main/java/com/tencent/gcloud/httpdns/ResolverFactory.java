/*
 * Maps resolver id 1 to LegacyResolver and every other id, including 0 and negative ids, to
 * DefaultResolver.
 */
package com.tencent.gcloud.httpdns;

public class ResolverFactory {
  public static NetworkResolver createResolver(int resolverId) {
    switch (resolverId) {
      case 0:
        return new DefaultResolver();
      case 1:
        return new LegacyResolver();
      default:
        return new DefaultResolver();
    }
  }
}
