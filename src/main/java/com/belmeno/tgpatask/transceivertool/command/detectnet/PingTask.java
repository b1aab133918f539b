package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Cloud "ping" task: ICMP-pings host (count, size, interval, timeout) through the native ping and
 * reports sent/received packets, loss and min/avg/max round trip. Gated like boce by the release
 * list and the whitelist.
 */
public class PingTask extends TNetCommandTask {
    private String hostParam = "";
    private int countParam = 4;
    private int sizeParam = 32;
    private int intervalParam = 200;
    private int timeoutParam = 1000;

    public PingTask(String name, long taskID, String type, HashMap<String, String> data, String taskScene) {
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        this.taskScene = taskScene;
        this.data = new HashMap<>(data);
        this.result = new HashMap<>();
        for (String key : new String[]{"server_addr", "domain", "network_type", "client_addr", "send_pkg", "rece_pkg",
                "loss_rate", "min_rtt", "avg_rtt", "max_rtt", "raw_info", "event_code", "event_total_time"}) {
            result.put(key, "");
        }
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
    }

    private static int clamp(String value, int min, int max, int def) {
        try {
            int v = Integer.parseInt(value);
            return v < min || v > max ? def : v;
        } catch (Exception e) {
            return def;
        }
    }

    @Override
    public boolean checkParamValid() {
        if (data.get("host") == null || data.get("host").length() < 1) {
            return false;
        }
        hostParam = data.get("host");
        countParam = clamp(data.get("count"), 1, 100, 4);
        sizeParam = clamp(data.get("size"), 16, 1472, 32);
        intervalParam = clamp(data.get("interval"), 200, 5000, 200);
        timeoutParam = clamp(data.get("timeout"), 100, 5000, 1000);
        return true;
    }

    @Override
    public void executeTask() {
        long start = System.currentTimeMillis();
        try {
            result.put("domain", hostParam);
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_addr", TransceiverManager.getInstance().localIp4);
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e(tag, "forbidden task type " + name);
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }
            if (!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(hostParam)) {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                return;
            }
            ArrayList<String> ips = NetUtil.getIPByLocalDns(hostParam);
            if (ips.isEmpty()) {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                return;
            }
            result.put("server_addr", ips.get(0));
            String raw = NativeManager.getInstance().ping(ips.get(0), new byte[sizeParam], countParam, intervalParam, timeoutParam);
            result.put("raw_info", raw);
            if (!raw.contains(";")) {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_NETSTACK_UNSUPPORT.getKey();
                return;
            }
            float min = 0, max = 0, sum = 0;
            int recv = 0;
            for (String item : raw.split(";")) {
                float rtt = item.length() > 0 ? Float.parseFloat(item) : -1;
                if (rtt < 0) {
                    continue;
                }
                min = recv == 0 ? rtt : Math.min(min, rtt);
                max = Math.max(max, rtt);
                sum += rtt;
                recv++;
            }
            result.put("send_pkg", String.valueOf(countParam));
            result.put("rece_pkg", String.valueOf(recv));
            result.put("loss_rate", String.valueOf((countParam - recv) * 100 / countParam));
            result.put("min_rtt", String.format(Locale.ENGLISH, "%.3f", min));
            result.put("max_rtt", String.format(Locale.ENGLISH, "%.3f", max));
            result.put("avg_rtt", String.format(Locale.ENGLISH, "%.3f", recv > 0 ? sum / recv : 0f));
            status = TaskStatus.DONE.getKey();
            errorCode = ErrorCode.SUCCESS.getKey();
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
