/*
 * Carries a type code plus a target and a data object, and run() casts them to whatever the chosen
 * branch needs, so callers must pair them correctly. Type 0 expects an MWebView and a URL string,
 * type 1 an MWebViewClient and a WebResourceRequest, and other values a TaskHolder whose service
 * is CTINetDetectService (type 2) or CTINetNewDetectService, plus a JSONArray of tasks. The two
 * detection branches are the same apart from the service class. They report the locales, resolve
 * each task host through DNS, probe every address found, and finally send the service's handler
 * one empty message.
 */
package app.jsbridge;

import android.os.Handler;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;

import logging.LogUtil;

import com.centauri.oversea.api.CTIPayAPI;
import com.centauri.oversea.business.h5.webview.MWebView;
import com.centauri.oversea.newapi.CTIPayNewAPI;
import com.centauri.oversea.newnetwork.service.CTINetDetectService;
import com.centauri.oversea.newnetwork.service.CTINetNewDetectService;

import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stats.NetUtils;
import stats.StatReporter;
import common.TaskHolder;

import netutil.CryptoUtil;

/**
 * Runs one of several deferred tasks, chosen by {@code type}:
 * 0 syncs cookies of a web view, 1 injects the JS bridge, 2 and any other value
 * run the network detection tasks of the old or the new detect service.
 */
public final class WebTask implements Runnable {
    /**
     * Values other than 0, 1 and 2 all fall to the default branch.
     */
    public final int type;
    /**
     * The meaning of target and data depends on type, and a mismatched pair fails with
     * ClassCastException inside run().
     */
    public final Object target;
    public final Object data;

    public WebTask(int type, Object target, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                MWebView view = (MWebView) target;
                String url = (String) data;

                MWebView.syncCookies(view, url);

                CookieManager cm = CookieManager.getInstance();
                // The cookie is read only after syncCookies returns.
                String cookie = cm.getCookie(url);
                // Only log whether a cookie is present, never its value
                LogUtil.logError("MWebView", "getCookie : " + (TextUtils.isEmpty(cookie) ? "none" : "present"));
                return;
            }

            case 1: {
                // The bridge is reached through the client's web view, so that web view must
                // already hold a jsBridge.
                JsBridge bridge = ((MWebViewClient) target).webView.jsBridge;
                WebResourceRequest request = (WebResourceRequest) data;

                String reqUrl = request.getUrl().toString();

                // Only this exact string, trailing slash included, triggers injection; every other
                // request URL returns without doing anything.
                if ("https://__bridge_loaded__/".equals(reqUrl)) {
                    ScriptResultCallback cb = new ScriptResultCallback(bridge, 0);
                    // The script guard keeps an existing bridge object, so a second load signal
                    // does not wipe registered handlers. callHandler stores just one callback
                    // field, so each call overwrites the previous callback. Functions queued in
                    // WVJBCallbacks are called once with the new bridge and the queue is then
                    // nulled. The script result goes to a ScriptResultCallback built for this
                    // bridge.
                    bridge.webView.evaluateJavascript("if (!window.WebViewJavascriptBridge) {" +
                            "  window.WebViewJavascriptBridge = {" +
                            "    _handlers: {}," +
                            "    callHandler: function(action, data, callback) {" +
                            "      if (callback) this.callback = callback;" +
                            "      window.AndroidBridge.postMessage(JSON.stringify({action: action, content: data}));" +
                            "    }," +
                            "    callback: null," +
                            "    registerHandler: function(handlerName, handler) {" +
                            "      if (!this._handlers) this._handlers = {};" +
                            "      this._handlers[handlerName] = handler;" +
                            "    }," +
                            "    _callHandler: function(handlerName, data, responseCallback) {" +
                            "      var handler = this._handlers && this._handlers[handlerName];" +
                            "      if (handler && typeof handler === 'function') {" +
                            "        try {" +
                            "          handler(data, responseCallback);" +
                            "        } catch (e) {" +
                            "          console.error('Handler error:', e);" +
                            "        }" +
                            "      }" +
                            "    }" +
                            "  };" +
                            "  if (window.WVJBCallbacks) {" +
                            "    for (var i = 0; i < window.WVJBCallbacks.length; i++) {" +
                            "      window.WVJBCallbacks[i](window.WebViewJavascriptBridge);" +
                            "    }" +
                            "    window.WVJBCallbacks = null;" +
                            "  }" +
                            "}", cb);
                    return;
                }
                return;
            }

            case 2: {
                CTINetDetectService service = ((CTINetDetectService) ((TaskHolder) target).service);
                JSONArray taskArr = (JSONArray) data;
                Handler handler = service.handler;

                // 3 is sent when the task array is null or empty; after a non-empty array it
                // becomes 5, whatever each task's outcome.
                int msgCode = 3;

                if (taskArr != null && taskArr.length() != 0) {
                    // The system locale list and the input locale are reported once per run,
                    // before any task, encoded by NetUtils.encodeParam.
                    LocaleList cList = CTIPayNewAPI.singleton().getApplicationContext().getResources().getConfiguration().getLocales();
                    Log.d("locale", cList.toString());

                    String s = cList.toString();
                    String d = CryptoUtil.getInputLocale(CTIPayNewAPI.singleton().getApplicationContext());

                    StatReporter.reporter.report("sdk.oversea.sys.lang", NetUtils.encodeParam(1, "sysLocale=" + s + "&inputLocale=" + d));

                    for (int i = 0; i < taskArr.length(); ++i) {

                        // The try covers one task, so any exception (missing "url", a malformed
                        // URL, missing "contents" or "response") is printed and the loop moves on;
                        // reports already sent for that task stay sent.
                        try {
                            JSONObject t = taskArr.getJSONObject(i);
                            String oUrl = t.getString("url");

                            LogUtil.logVerbose(service.getClass().getName(), "Start process task:" + i + ";url=" + oUrl);

                            URL url = new URL(oUrl);

                            String rTask = "";
                            if (t.has("task_id")) {
                                rTask = t.getString("task_id");
                            }

                            ArrayList<String> tList = new ArrayList<String>();
                            // When the URL host is already an address, it is the only probe
                            // target: no DNS lookup is made and no task "host" is added.
                            boolean isIPv6 = NetUtils.isIpAddress(url.getHost());
                            if (isIPv6) {
                                tList.add(url.getHost());
                            } else {
                                // A non-empty task "dns" server is appended after the device's
                                // servers, so it is queried last.
                                ArrayList<String> dList = CryptoUtil.getDnsServers(CTIPayAPI.singleton().getApplicationContext());
                                if (t.has("dns") && !TextUtils.isEmpty(t.getString("dns"))) {
                                    dList.add(t.getString("dns"));
                                }

                                for (String dServer : dList) {
                                    // Each server is queried separately and each distinct
                                    // non-empty address is kept once. If servers A and B both
                                    // return the same address, tList holds it once and only A's
                                    // success is reported. An empty answer reports failure with
                                    // that server's name.
                                    Map<String, String> dnsResult = CryptoUtil.resolveHost(0, url.getHost(), dServer);
                                    String rValue = "";
                                    if (dnsResult.containsKey("ip")) {
                                        rValue = dnsResult.get("ip");
                                    }
                                    if (!TextUtils.isEmpty(rValue) && !tList.contains(rValue)) {
                                        tList.add(rValue);

                                        StatReporter.reporter.report("sdk.oversea.ip.detect.dns.result", "taskid=" + rTask + "&result=succ&dnssvr=" + ((String) dnsResult.get("dnssvr")) + "&host=" + (String) dnsResult.get("host") + "&time=" + ((String) dnsResult.get("time")) + "&ip=" + rValue);
                                    } else if (TextUtils.isEmpty(rValue)) {
                                        StatReporter.reporter.report("sdk.oversea.ip.detect.dns.result", "taskid=" + rTask + "&result=failed&dnssvr=" + dServer);
                                    }
                                }

                                // When no server gave an address, the task is reported as an error
                                // and skipped without any probe.
                                if (tList.size() == 0) {
                                    StatReporter.reporter.report("sdk.oversea.ip.detect.error", "result=ip_by_dns_is_null&taskid=" + rTask);
                                    continue;
                                }

                                // The task host is appended after the resolved addresses without a
                                // duplicate check, so it is probed too. Resolved [x] plus host h
                                // gives targets [x, h].
                                if (t.has("host") && !TextUtils.isEmpty(t.getString("host"))) {
                                    String fHost = t.getString("host");
                                    tList.add(fHost);
                                }
                            }

                            // Probes run one after another on this thread, so run time grows with
                            // the number of tasks times the number of targets. Each target yields
                            // one JSON report with traceroute, ping and socket results.
                            for (String currentHost : tList) {
                                JSONObject jobject = new JSONObject();
                                jobject.put("task_id", rTask);
                                jobject.put("originUrl", oUrl);
                                jobject.put("currentHost", currentHost);
                                jobject.put("traceroute", CryptoUtil.traceroute(currentHost));
                                url.getPort();
                                jobject.put("ping", CryptoUtil.ping(4, 255, currentHost));
                                // The port comes from the URL; java.net.URL returns -1 when none
                                // is given. Missing "contents" or "response" throws and ends this
                                // task's remaining targets.
                                jobject.put("socket", CryptoUtil.socketDetect(currentHost, oUrl, url.getPort(), t.getString("contents"), t.getString("response")));

                                // Logs the original URL host, not the target just probed.
                                LogUtil.logVerbose(CTINetDetectService.class.getName(), "detect host " + url.getHost());
                                StatReporter.reporter.report("sdk.oversea.ip.detect.ip.time", jobject.toString());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    msgCode = 5;
                }
                // Exactly one message reaches the service's handler per run of this branch.
                handler.sendEmptyMessage(msgCode);
                return;
            }
            default: {
                // Reached for any type other than 0, 1 and 2, and repeats the case 2 steps for
                // CTINetNewDetectService, with the same input rules and reports.
                CTINetNewDetectService service = ((CTINetNewDetectService) ((TaskHolder) target).service);
                JSONArray taskArr = (JSONArray) data;
                Handler handler = service.handler;

                // As in case 2, 3 marks a null or empty task array and 5 a processed one.
                int msgCode = 3;

                if (taskArr != null && taskArr.length() != 0) {
                    LocaleList cList = CTIPayNewAPI.singleton().getApplicationContext().getResources().getConfiguration().getLocales();
                    Log.d("locale", cList.toString());

                    String s = cList.toString();
                    String d = CryptoUtil.getInputLocale(CTIPayNewAPI.singleton().getApplicationContext());

                    StatReporter.reporter.report("sdk.oversea.sys.lang", NetUtils.encodeParam(1, "sysLocale=" + s + "&inputLocale=" + d));

                    for (int i = 0; i < taskArr.length(); ++i) {
                        // A failure here also skips only the rest of the current task.
                        try {
                            JSONObject t = taskArr.getJSONObject(i);
                            String oUrl = t.getString("url");

                            LogUtil.logVerbose(service.getClass().getName(), "Start process task:" + i + ";url=" + oUrl);

                            URL url = new URL(oUrl);

                            String rTask = "";
                            if (t.has("task_id")) {
                                rTask = t.getString("task_id");
                            }

                            ArrayList<String> tList = new ArrayList<String>();
                            boolean isIPv6 = NetUtils.isIpAddress(url.getHost());
                            // A literal address host is probed directly, with no DNS lookup and no
                            // extra task host.
                            if (isIPv6) {
                                tList.add(url.getHost());
                            } else {
                                ArrayList<String> dList = CryptoUtil.getDnsServers(CTIPayAPI.singleton().getApplicationContext());
                                if (t.has("dns") && !TextUtils.isEmpty(t.getString("dns"))) {
                                    dList.add(t.getString("dns"));
                                }

                                // A duplicate address from a later server is dropped silently,
                                // while an empty answer is reported as failed with that server.
                                for (String dServer : dList) {
                                    Map<String, String> dnsResult = CryptoUtil.resolveHost(0, url.getHost(), dServer);
                                    String rValue = "";
                                    if (dnsResult.containsKey("ip")) {
                                        rValue = dnsResult.get("ip");
                                    }
                                    if (!TextUtils.isEmpty(rValue) && !tList.contains(rValue)) {
                                        tList.add(rValue);

                                        StatReporter.reporter.report("sdk.oversea.ip.detect.dns.result", "taskid=" + rTask + "&result=succ&dnssvr=" + ((String) dnsResult.get("dnssvr")) + "&host=" + (String) dnsResult.get("host") + "&time=" + ((String) dnsResult.get("time")) + "&ip=" + rValue);
                                    } else if (TextUtils.isEmpty(rValue)) {
                                        StatReporter.reporter.report("sdk.oversea.ip.detect.dns.result", "taskid=" + rTask + "&result=failed&dnssvr=" + dServer);
                                    }
                                }

                                // Tasks with no resolved address are reported and skipped without
                                // probing.
                                if (tList.size() == 0) {
                                    StatReporter.reporter.report("sdk.oversea.ip.detect.error", "result=ip_by_dns_is_null&taskid=" + rTask);
                                    continue;
                                }

                                // The task host is added unconditionally after resolution, so it
                                // may repeat a probe target.
                                if (t.has("host") && !TextUtils.isEmpty(t.getString("host"))) {
                                    String fHost = t.getString("host");
                                    tList.add(fHost);
                                }
                            }

                            for (String currentHost : tList) {
                                JSONObject jobject = new JSONObject();
                                jobject.put("task_id", rTask);
                                jobject.put("originUrl", oUrl);
                                jobject.put("currentHost", currentHost);
                                jobject.put("traceroute", CryptoUtil.traceroute(currentHost));
                                url.getPort();
                                jobject.put("ping", CryptoUtil.ping(4, 255, currentHost));
                                // Port -1 is passed when the URL has none, and a missing
                                // "contents" or "response" ends the task.
                                jobject.put("socket", CryptoUtil.socketDetect(currentHost, oUrl, url.getPort(), t.getString("contents"), t.getString("response")));

                                LogUtil.logVerbose(CTINetNewDetectService.class.getName(), "detect host " + url.getHost());
                                StatReporter.reporter.report("sdk.oversea.ip.detect.ip.time", jobject.toString());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    msgCode = 5;
                }
                // The handler gets this single message after every task has been tried.
                handler.sendEmptyMessage(msgCode);
                return;
            }
        }
    }
}
