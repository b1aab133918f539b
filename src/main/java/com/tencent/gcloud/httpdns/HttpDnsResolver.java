/*
 * Singleton entry point that turns a hostname lookup into one "ipv4;ipv6" string, with "0"
 * standing for a missing side. Every lookup variant funnels into getHostByNameImpl. It rejects
 * blank names and returns IP literals unchanged in the matching slot. Any other name goes to
 * HttpDnsManager with either the default URL configs or configs the caller supplies. The init
 * overloads make sure at least one log node exists before passing setup on to HttpDnsManager, and
 * the remaining methods hand log nodes, the open id and a remote config provider straight to
 * DnsLog or HttpDnsManager.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.AndroidLogNode;
import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.base.log.ILogNode;
import com.tencent.gcloud.httpdns.core.HttpDnsManager;
import com.tencent.gcloud.httpdns.core.config.HttpUrlBuilder;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;
import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;

public class HttpDnsResolver {
  private static volatile HttpDnsResolver sInstance = null;
  public static final String TEST_LOG_PREFIX = "[Test]";

  private String getHostByNameImpl(String id, String hostname, String netType, int source, boolean needIpV6, HttpUrlConfigs configs) {
    DnsLog.d("MSDKDnsResolver.getAddrByNameImpl() called. networkTpe = " + netType);
    if(TextUtils.isEmpty(hostname)) {
      DnsLog.d("domain is empty, just return 0;0");
      return "0;0";
    }
    else {
      hostname = hostname.trim();
      if(TextUtils.isEmpty(hostname)) {
        DnsLog.d("domain is empty, just return 0;0");
        return "0;0";
      }
      else {
        if(HttpDnsUtils.isIpv4(hostname)) {
          DnsLog.d("domain %s is an v4 ip, just return it", hostname);
          return hostname + ";0";
        }
        else if(HttpDnsUtils.isIpv6(hostname)) {
          DnsLog.d("domain %s is an v6 ip, just return it", hostname);
          return "0;" + hostname;
        }
        else {
          String[] addr = HttpDnsManager.getAddrByName(id, hostname, netType, source, needIpV6, configs);
          return addr != null && 2 == addr.length ? addr[0] + ";" + addr[1] : "0;0";
        }
      }
    }
  }

  /**
   * Double-checked locking; because sInstance is volatile, a thread that skips the lock never sees
   * a half-built instance.
   */
  public static HttpDnsResolver getInstance() {
    if(sInstance == null) {
      synchronized(HttpDnsResolver.class) {
        if(sInstance == null) {
          sInstance = new HttpDnsResolver();
        }
      }
    }

    return sInstance;
  }

  public String getAddrByName(String hostname) {
    return this.getAddrByName(hostname, "");
  }

  /**
   * Uses an empty id, source -1, an IPv4-only lookup and the default URL configs.
   */
  public String getAddrByName(String hostname, String netType) {
    return this.getHostByName("", hostname, netType, -1);
  }

  public int getLogNodeListSize() {
    return DnsLog.getLogNodeListSize();
  }

  public void addLogNode(ILogNode logNode) {
    DnsLog.addLogNode(logNode);
  }

  public boolean WGSetDnsOpenId(String openId) {
    DnsLog.d("MSDKDnsResolver.WGSetDnsOpenId() called.");
    HttpDnsManager.setOpenId(openId);
    return true;
  }

  public void init(Context context, String dnsId, boolean isOversea, int authType) {
    // The Android log node is added only when no node is registered yet, so a caller that added
    // its own node before init does not also get Android logging.
    if(this.getLogNodeListSize() <= 0) {
      AndroidLogNode logNode = new AndroidLogNode();
      this.addLogNode(logNode);
      DnsLog.d("MSDKDnsResolver.init(4) add AndroidLogNode.");
    }

    DnsLog.d("MSDKDnsResolver.init(4) called.");
    HttpDnsManager.init(context, dnsId, isOversea, authType);
  }

  public void init(Context context, String dnsId, String channelId, String channelToken, boolean isOversea, int authType) {
    if(this.getLogNodeListSize() <= 0) {
      AndroidLogNode logNode = new AndroidLogNode();
      this.addLogNode(logNode);
      DnsLog.d("MSDKDnsResolver.init(6) add AndroidLogNode.");
    }

    DnsLog.d("MSDKDnsResolver.init(6) called.");
    HttpDnsManager.init(context, dnsId, channelId, channelToken, isOversea, authType);
  }

  public void setRemoteConfigProvider(IRemoteConfigProvider provider) {
    HttpDnsManager.setRemoteConfigProvider(provider);
  }

  public String getHostByName(String id, String hostname, String netType, int source) {
    DnsLog.d("MSDKDnsResolver.getAddrByName() called. networkTpe = " + netType);
    return this.getHostByNameImpl(id, hostname, netType, source, false, HttpUrlBuilder.getDefaultConfigs());
  }

  /**
   * Same as getHostByName except that needIpV6 is true, so the manager is asked for IPv6 results
   * as well.
   */
  public String getHostByNameForAll(String id, String hostname, String netType, int source) {
    DnsLog.d("MSDKDnsResolver.getAddrByNameForAll() called. networkTpe = " + netType);
    return this.getHostByNameImpl(id, hostname, netType, source, true, HttpUrlBuilder.getDefaultConfigs());
  }

  /**
   * Like getHostByName, but passes the caller's HttpUrlConfigs instead of
   * HttpUrlBuilder.getDefaultConfigs(); the ForAll variant below also requests IPv6.
   */
  public String getHostByNameRecursive(String id, String hostname, String netType, int source, HttpUrlConfigs configs) {
    DnsLog.d("MSDKDnsResolver.getAddrByName() called. networkTpe = " + netType);
    return this.getHostByNameImpl(id, hostname, netType, source, false, configs);
  }

  public String getHostByNameForAllRecursive(String id, String hostname, String netType, int source, HttpUrlConfigs configs) {
    DnsLog.d("MSDKDnsResolver.getAddrByNameForAll() called. networkTpe = " + netType);
    return this.getHostByNameImpl(id, hostname, netType, source, true, configs);
  }
}
