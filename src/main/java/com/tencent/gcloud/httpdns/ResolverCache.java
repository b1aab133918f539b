/*
 * Keeps at most one NetworkResolver per id from 0 to 4, created through ResolverFactory on first
 * request and re-initialised while it still has no network. A lazily created lock per id
 * serialises creation and retries for that id, while other ids proceed independently.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResolverCache {
  public static class CacheEntry {
    public NetworkResolver resolver;
    public long lastUpdated;

    private CacheEntry() {}
  };
  private static final Map<Integer, CacheEntry> resolverMap = new ConcurrentHashMap<>();
  private static final Object[] resolverLocks = new Object[5];
  /**
   * Negative ids count as ready. An id never requested, including any id of 5 or more, reports
   * false.
   */
  public static boolean isResolverReady(int resolverId) {
    if (resolverId < 0) {
      return true;
    }
    if (!resolverMap.containsKey(resolverId)) {
      return false;
    }
    return resolverMap.get(resolverId).resolver.getNetwork() != null;
  }
  public static NetworkResolver getResolver(Context context, int resolverId) {
    if (resolverId < 0 || resolverId >= resolverLocks.length) {
      return null;
    }
    Object lock;
    synchronized (ResolverCache.class) {
      if (resolverLocks[resolverId] == null) {
        resolverLocks[resolverId] = new Object();
      }
      lock = resolverLocks[resolverId];
    }
    // initialize runs while this id's lock is held, so concurrent callers for the same id block
    // until it returns. Its result code is ignored, and readiness is judged only by getNetwork().
    synchronized (lock) {
      if (!resolverMap.containsKey(resolverId)) {
        NetworkResolver resolver = ResolverFactory.createResolver(resolverId);
        CacheEntry entry = new CacheEntry();
        entry.lastUpdated = System.currentTimeMillis();
        entry.resolver = resolver;
        resolverMap.put(resolverId, entry);
        resolver.initialize(context);
        return resolver;
      }
      CacheEntry entry = resolverMap.get(resolverId);
      if (entry == null) {
        resolverMap.remove(resolverId);
        return null;
      }
      long currentTime = System.currentTimeMillis();
      // re-initialize a resolver that still has no network after 5 minutes
      if(entry.resolver != null && entry.resolver.getNetwork() == null && currentTime - entry.lastUpdated > 300000){
        entry.resolver.initialize(context);
        entry.lastUpdated = System.currentTimeMillis();
      }
      return entry.resolver;
    }
  }
}
