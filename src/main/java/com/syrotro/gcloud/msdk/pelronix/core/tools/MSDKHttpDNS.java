/*
 * Resolves a domain through an HTTP DNS resolver and returns two addresses as one "normal;tunnel"
 * string, with "0;0" for any failure. resolve always calls checkAndInit first. checkAndInit does
 * one-time setup of the resolver's shared static state (context, network receiver, timeout and
 * failure reporting) and then marks the class as initialised.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import dnscore.ContextHolder;
import dnsfailure.FailureMapper;
import range.Endpoint;
import dnsreport.ReportManager;
import dnsrequest.AppRequest;
import net.zalrorix.DnsResolveTask;
import net.zalrorix.NetworkEventReceiver;
import app.util.CommonUtils;
import httpdns.HttpDnsLogger;
import unnamed.LogAndStringUtil;

/**
 * MSDK提供HttpDNS解析
 */
public class MSDKHttpDNS {

  private static volatile boolean isInit;

  private static synchronized void checkAndInit(String logTag) {
    // isInit is set only at the very end, so if setup throws partway, it runs again on the next
    // resolve.
    if (isInit) {
      return;
    }

    MSDKLog.d(logTag, "http dns init");
    AppRequest.getInstance();
    Context ct = MSDKPlatform.getActivity();
    String gameId = IT.getConfig("MSDK_GAME_ID", "");
    HttpDnsLogger.debug("Resolver.initWithTDM(%s, %d, %b, %d) called.", gameId, 1000, false, 2003);
    // Without an activity no context is stored, and resolve then skips the lookup and returns
    // "0;0".
    if (ct != null) {
      ContextHolder.context = ct.getApplicationContext();
      NetworkEventReceiver receiver = new NetworkEventReceiver(0);
      IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
      ContextHolder.context.registerReceiver(receiver, filter);
    }
    if (!TextUtils.isEmpty(gameId)) {
      CommonUtils.nullMarker = gameId.trim();
    }
    CommonUtils.defaultTimeout = 1000;
    HttpDnsLogger.debug("ReportManager.init(%d, %d) called.", 2, 2003);
    FailureMapper.reporter = new ReportManager();
    FailureMapper.errorCode = 2003;
    ContextHolder.initialized = true;

    isInit = true;
  }

  /**
   * 解析并返回指定的域名的IP地址列表
   * @param domainStr : 要解析的域名
   * @return String: 解析得到的ip地址列表，格式为 普通网络IP;隧道加速网络IP
   *              若解析失败则返回字符串 0;0
   */
  public static String resolve(String logTag, String domainStr) {
    LogAndStringUtil.logDebug("dns resolve : ", domainStr, logTag);

    checkAndInit(logTag);

    String[] ipInfoArr;
    AppRequest.getInstance();

    HttpDnsLogger.debug("Resolver.getAddrByName(%s) called.", new Object[] { domainStr });
    if (ContextHolder.context != null && !TextUtils.isEmpty(domainStr)) {
      try {
        String trimmedDomain = domainStr.trim();
        DnsResolveTask task = new DnsResolveTask(trimmedDomain);
        // The task runs synchronously on the calling thread, so resolve blocks until the lookup
        // ends. Its report map is posted whether or not the lookup resolved.
        task.run();
        ContextHolder.reportResult(task.toReportMap());
        if (!task.resolved) {
          ipInfoArr = new String[]{"0", "0"};
        }
        else {
          ipInfoArr = new String[2];
          ipInfoArr[0] = ((Endpoint) task.result.data).value;
          ipInfoArr[1] = ((Endpoint) task.result.extra).value;
        }
      }
      catch(Throwable e) {
        ipInfoArr = new String[]{"0", "0"};
      }
    }
    else {
      ipInfoArr = new String[]{"0", "0"};
    }

    String result;
    if (2 != ipInfoArr.length) {
      result = "0;0";
    } else {
      result = ipInfoArr[0] + ";" + ipInfoArr[1];
    }
    LogAndStringUtil.logDebug("DNS resolve result : ", result, logTag);
    return result;
  }
}
