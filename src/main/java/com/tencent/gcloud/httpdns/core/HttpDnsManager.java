/*
 * Static entry point that keeps the application context and connectivity receiver, stores
 * credentials and timeout in ConfigManager, and resolves host names. init must run first: it
 * registers the receiver, and that step also captures the application context. Until then
 * getAddrByName returns the {"0","0"} placeholder. Each lookup runs a DnsResolveTask on the
 * calling thread, then reports the result through ReportManager together with common parameters,
 * unless the answer came from cache.
 */
package com.tencent.gcloud.httpdns.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.gcloud.httpdns.CommonParams;
import com.tencent.gcloud.httpdns.DnsResolveTask;
import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.base.report.ReportManager;
import com.tencent.gcloud.httpdns.core.config.ConfigManager;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;
import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Httpdns管理类,负责初始化.
 */
public final class HttpDnsManager {
    public static final String CELLULAR = "cellular";
    public static final String WIFI = "wifi";
    /**
     * Set only by initConnectivityChangeReceiver, and to the application context rather than the
     * caller's; null means not yet initialised.
     */
    private static Context sAppContext = null;
    /**
     * Non-null once registered; later init calls keep both this receiver and the context captured
     * with it.
     */
    private static ConnectivityChangeReceiver sReceiver = null;

    /**
     * SDK是否初始化.
     */
    public static volatile boolean sInited = false;

    /**
     * 获取域名地址
     *
     * @param domain              *上报时作为 plugin_name 的业务标识
     * @param host                *需要解析的域名.
     * @param clientIp            *客户端出口ip
     * @param connectTimeoutInSec *超时时间,单位s,不大于0则使用配置的超时时间.
     * @param finishWithFailIp    *传给解析任务的标志
     * @param configs             *用于HTTP DNS的规则配置 HttpUrlConfigs，由用户传入。
     * @return 解析后的域名地址列表.
     */
    public static String[] getAddrByName(String domain, String host, String clientIp, int connectTimeoutInSec, boolean finishWithFailIp, HttpUrlConfigs configs) {
        // A missing context or empty host returns the same two-element placeholder that is also
        // returned when resolution throws.
        if (sAppContext == null || TextUtils.isEmpty(host)) {
            return new String[]{"0", "0"};
        }
        String[] ret = new String[]{"0", "0"};
        try {
            // Trimmed first, so " example.com " and "example.com" are resolved and reported as the
            // same host.
            host = host.trim();
            // For example, 0 or -3 takes the timeout stored by init in ConfigManager, while 5 is
            // used as given.
            if (connectTimeoutInSec <= 0) {
                connectTimeoutInSec = ConfigManager.getTimeout();
            }
            DnsResolveTask dnsResolveTask = new DnsResolveTask(sAppContext, ConfigManager.getDnsChannel(), host, clientIp, connectTimeoutInSec, finishWithFailIp, configs);
            // run is called directly, so resolution happens synchronously on the caller's thread.
            dnsResolveTask.run();
            // The result is read before reporting, so a failure while reporting keeps it.
            ret = dnsResolveTask.getAddrArray();
            reportDns(host, dnsResolveTask.getAddrs(), dnsResolveTask.getCostTime(), dnsResolveTask.getReportParams(), domain);
        } catch (Throwable e) {
            DnsLog.w(e, "GetAddrByName failed");
        }
        return ret;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * 初始化Dns.
     *
     * @param appid       *设置腾讯云appid
     * @param dnsId       *设置腾讯云 dnsid
     * @param dnsKey      *设置腾讯云 dnsid的 key
     * @param debug       *是否Debug模式，true打印调试log
     * @param timeoutInSec *超时时间,单位s.
     */
    public static synchronized void init(Context context, String appid, String dnsId, String dnsKey, boolean debug,
                                         int timeoutInSec) {
        // This runs first because it sets sAppContext for later calls; with a null context it
        // returns at once, and resolution stays unavailable.
        try {
            initConnectivityChangeReceiver(context);
            // Debug only raises verbosity; passing false does not lower a level set earlier.
            if (debug) {
                DnsLog.setLogLevel(Log.DEBUG);
            }
            ConfigManager.setAppId(appid);
            ConfigManager.setDnsId(dnsId);
            ConfigManager.setDnsKey(dnsKey);
            ConfigManager.setTimeout(timeoutInSec);
            DnsLog.i("GCloudDns init(%s, %s) called, timeout:%d, ver:%s, revision:%s", context, appid, timeoutInSec, "1.3.04.307", "6c7b14b4");
            // sInited becomes true only after every step above completed without an exception;
            // otherwise the error is only logged.
            sInited = true;
        } catch (Exception e) {
            DnsLog.e("HttpDNS init error:" + e);
        }
    }

    /**
     * 不传 dnsId 与 dnsKey 的初始化
     *
     * @param context      *Context
     * @param appid        *appid
     * @param debug        *debug
     * @param httpTimeOutS *超时时间,单位s
     */
    public static void init(Context context, String appid, boolean debug, int httpTimeOutS) {
        // dnsId 与 dnsKey 传 null
        init(context, appid, null, null, debug, httpTimeOutS);
    }

    /**
     * 设置Open id.
     *
     * @param openid
     */
    public static void setOpenId(String openid) {
        ConfigManager.setOpenId(openid);
    }


    /**
     * 网络改变监听
     *
     * @param listener
     */
    public static synchronized void addConnectivityChangeCallback(NetworkChangeListener listener) {
        // Listeners added before the receiver exists are dropped without notice.
        if (sReceiver != null) {
            sReceiver.addListener(listener);
        }
    }

    /**
     * 每一次解析完毕以后，进行一次上报
     *
     * @param host
     * @param addrs
     * @param costTime
     */
    private static void reportDns(String host, String addrs, long costTime, Map<String, String> params, String pluginName) {
        // Nothing is reported without a context, since CommonParams is built from it.
        if (sAppContext == null) {
            return;
        }
        // A null map from the task is replaced so the common parameters can still be sent.
        if (params == null) {
            params = new HashMap<>();
        }

        DnsLog.d("Report::: GCloudDns version: %s(%s), Try to report %s", "1.3.04.307", "6c7b14b4", "HDNSGetHostByName");
        // 把通用的参数 追加到dns原有的参数里面
        CommonParams commonParams = new CommonParams(sAppContext);
        // putAll lets a common parameter overwrite a task parameter that has the same key.
        params.putAll(commonParams.getReportParams());

        for (Map.Entry<String, String> entry : params.entrySet()) {
            DnsLog.d("Report::: %s: %s", entry.getKey(), entry.getValue());
        }
        // An isCache value of "1" or "true" stops both the main event and the monitor event; the
        // parameters have already been logged by this point.
        if (params.containsKey("isCache")) {
            String value = params.get("isCache");
            if ("1".equals(value) || "true".equals(value)) {
                DnsLog.d("Report::: not report for is cache");
                return;
            }
        }
        // plugin_name is added after the cache check, and only for a non-empty domain argument.
        if (pluginName != null && !pluginName.isEmpty()) {
            params.put("plugin_name", pluginName);
        }
        DnsLog.d("Report::: do report domain: %s, addrs: %s, useTimeMills: %d", host, addrs, costTime);
        ReportManager.report(2, 3, "HDNSGetHostByName", params);
        // The monitor event is built from a fresh map rather than the parameters above.
        reportMonitor(host, addrs, costTime);
    }

    private static void reportMonitor(String host, String addrs, long costTime){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("componentName", "HTTPDNS");
        params.put("componentVersion", "1.3.04.307");
        params.put("methodName", "getAddrByName");
        params.put("methodParams", host);
        // Only the exact string "0;0" gives resultCode "0"; anything else, including null, gives
        // "1".
        if ("0;0".equals(addrs)) {
            params.put("resultCode", "0");
        } else {
            params.put("resultCode", "1");
        }
        params.put("resultData", addrs);
        params.put("methodType", "1");
        // costTime is sent as its decimal string.
        params.put("duration", String.valueOf(costTime));
        ReportManager.report(2, 3, "monitor", params);
    }

    /**
     * 初始化网络监听事件
     */
    public static synchronized void initConnectivityChangeReceiver(Context context) {
        // A null context is ignored, leaving both the receiver and the application context unset.
        if (context == null) {
            return;
        }
        // Registration happens at most once, and contexts passed later are ignored.
        if (sReceiver != null) {
            return;
        }
        DnsLog.i("initConnectivityChangeReceiver");
        sAppContext = context.getApplicationContext();
        stopConnectivityChangeListener();
        sReceiver = new ConnectivityChangeReceiver();
        // From here on, every connectivity broadcast reaches the receiver, whose first broadcast
        // only records the network type.
        sAppContext.registerReceiver(sReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 停止网络监听事件
     */
    private static void stopConnectivityChangeListener() {
        if (sReceiver == null) {
            return;
        }
        if (sAppContext == null) {
            return;
        }
        try {
            // sReceiver is cleared only when unregistering succeeds.
            sAppContext.unregisterReceiver(sReceiver);
            sReceiver = null;
        } catch (Exception e) {
        }
    }


    /**
     * 设置外部的配置管理器
     *
     * @param manager
     */
    public static void setRemoteConfigProvider(IRemoteConfigProvider manager) {
        // Passed straight to ConfigManager; nothing is stored in this class.
        ConfigManager.setRemoteConfigProvider(manager);
    }

}
