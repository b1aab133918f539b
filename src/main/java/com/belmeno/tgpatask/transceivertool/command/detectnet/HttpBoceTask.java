package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Cloud "httpboce" task: requests url count times (GET or HEAD, timeout ms) and reports the last
 * HTTP status, successful requests, bytes and average/total times. Gated by the release list and the
 * whitelist (on the url's host).
 */
public class HttpBoceTask extends TNetCommandTask {
    private URL urlParam;
    private String methodParam = "GET";
    private int countParam = 3;
    private int timeoutParam = 3000;

    public HttpBoceTask(String name, long taskID, String type, HashMap<String, String> data, String taskScene) {
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        this.taskScene = taskScene;
        this.data = new HashMap<>(data);
        this.result = new HashMap<>();
        for (String key : new String[]{"url", "domain", "method", "network_type", "client_addr", "http_code", "send_pkg",
                "rece_pkg", "rece_bytes", "avg_time", "total_time", "event_code", "event_total_time"}) {
            result.put(key, "");
        }
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
    }

    @Override
    public boolean checkParamValid() {
        try {
            urlParam = new URL(data.get("url"));
            if (!urlParam.getProtocol().startsWith("http")) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        if ("HEAD".equalsIgnoreCase(data.get("method"))) {
            methodParam = "HEAD";
        }
        try {
            int c = Integer.parseInt(data.get("count"));
            countParam = c < 1 || c > 20 ? 3 : c;
        } catch (Exception e) {
            countParam = 3;
        }
        try {
            int t = Integer.parseInt(data.get("timeout"));
            timeoutParam = t < 100 || t > 30000 ? 3000 : t;
        } catch (Exception e) {
            timeoutParam = 3000;
        }
        return true;
    }

    @Override
    public void executeTask() {
        long start = System.currentTimeMillis();
        try {
            result.put("url", urlParam.toString());
            result.put("domain", urlParam.getHost());
            result.put("method", methodParam);
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_addr", TransceiverManager.getInstance().localIp4);
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e(tag, "forbidden task type " + name);
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }
            if (!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(urlParam.getHost())) {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                return;
            }
            int ok = 0, lastCode = -1;
            long bytes = 0, totalTime = 0;
            byte[] buf = new byte[8192];
            for (int i = 0; i < countParam; i++) {
                long begin = System.currentTimeMillis();
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) urlParam.openConnection();
                    con.setConnectTimeout(timeoutParam);
                    con.setReadTimeout(timeoutParam);
                    con.setRequestMethod(methodParam);
                    lastCode = con.getResponseCode();
                    InputStream in = lastCode < 400 ? con.getInputStream() : con.getErrorStream();
                    if (in != null) {
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            bytes += len;
                        }
                        in.close();
                    }
                    if (lastCode < 400) {
                        ok++;
                        totalTime += System.currentTimeMillis() - begin;
                    }
                } catch (Exception e) {
                    LogUtil.i(tag, "TaskId=" + taskID + " request " + i + " failed:" + e);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
            result.put("http_code", String.valueOf(lastCode));
            result.put("send_pkg", String.valueOf(countParam));
            result.put("rece_pkg", String.valueOf(ok));
            result.put("rece_bytes", String.valueOf(bytes));
            result.put("total_time", String.valueOf(totalTime));
            result.put("avg_time", String.valueOf(ok > 0 ? totalTime / ok : 0));
            status = TaskStatus.DONE.getKey();
            errorCode = ok > 0 ? ErrorCode.SUCCESS.getKey() : ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(tag, "TaskId=" + taskID + " Fail:" + e);
        } finally {
            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(System.currentTimeMillis() - start));
        }
    }
}
