package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * ICMP counterpart of UdpMonitor: every freq ms pings host count times and sends min/max/avg round
 * trip and loss to the callback. It stops on stop(), or after 30 rounds in a row without a reply,
 * and then reports once.
 */
public class NetLatencyMonitor {
    private static final NetLatencyMonitor INSTANCE = new NetLatencyMonitor();
    private static final String TAG = ConfigConsts.LOG_TAG + "_NetLatencyMonitor";
    private Thread mThread = null;
    private volatile boolean mRunning = false;

    public static NetLatencyMonitor getInstance() {
        return INSTANCE;
    }

    private static int intParam(HashMap<String, String> p, String key, int min, int max, int def) {
        try {
            int v = Integer.parseInt(p.get(key));
            return v < min || v > max ? def : v;
        } catch (Exception e) {
            return def;
        }
    }

    public synchronized int start(final LocalTaskParam param, final VmpCallback callback) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        final String host = param.param.get("host");
        if (host == null || host.length() < 4) {
            LogUtil.e(TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if (callback == null) {
            return ErrorCode.NO_CALLBACK.getKey();
        }
        stop();
        final int count = intParam(param.param, "count", 1, 200, 3);
        final int size = intParam(param.param, "size", 16, 1472, 32);
        final int freq = intParam(param.param, "freq", 100, 5000, 1000);
        final int interval = intParam(param.param, "interval", 1, 1500, 200);
        final int timeout = intParam(param.param, "timeout", 10, 3000, 1000);
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long begin = System.currentTimeMillis();
                int failed = 0;
                int code = ErrorCode.SUCCESS.getKey();
                String msg = "ok";
                while (mRunning && !Thread.currentThread().isInterrupted()) {
                    String raw = NativeManager.getInstance().ping(host, new byte[size], count, interval, timeout);
                    int recv = 0;
                    float min = 0, max = 0, sum = 0;
                    for (String item : raw.split(";")) {
                        float rtt = item.length() > 0 ? Float.parseFloat(item) : -1;
                        if (rtt >= 0) {
                            min = recv == 0 ? rtt : Math.min(min, rtt);
                            max = Math.max(max, rtt);
                            sum += rtt;
                            recv++;
                        }
                    }
                    failed = recv == 0 ? failed + 1 : 0;
                    if (failed >= 30) {
                        code = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                        msg = "icmp detect stop, too many failed count!";
                        break;
                    }
                    try {
                        JSONObject data = new JSONObject();
                        data.put("ip", host);
                        data.put("raw_info", raw.replace(';', ' ').trim());
                        data.put("min_rtt", String.valueOf(min));
                        data.put("max_rtt", String.valueOf(max));
                        data.put("avg_rtt", String.format(Locale.ENGLISH, "%.3f", recv > 0 ? sum / recv : 0f));
                        data.put("pkg_loss_rate", String.valueOf((count - recv) * 100 / count));
                        data.put("send_pkg", String.valueOf(count));
                        data.put("rece_pkg", String.valueOf(recv));
                        JSONObject api = new JSONObject();
                        api.put("code", ErrorCode.SUCCESS.getKey());
                        api.put("msg", "ok");
                        api.put("data", data);
                        api.put("param", LocalTaskParam.generateJsonStr(param));
                        api.put("cmd", param.cmd);
                        api.put("type", param.type);
                        JSONObject root = new JSONObject();
                        root.put("localTaskApi", api);
                        callback.notifySystemInfo(root.toString());
                        Thread.sleep(freq);
                    } catch (InterruptedException e) {
                        msg = "Game stop icmp detect, interrupt the monitor!";
                        break;
                    } catch (Exception e) {
                        LogUtil.e(TAG, "callback failed:" + e);
                    }
                }
                synchronized (NetLatencyMonitor.this) {
                    if (mThread == Thread.currentThread()) {
                        mRunning = false;
                    }
                }
                HashMap<String, String> report = new HashMap<>();
                report.put("type", "localMonitor");
                report.put("cmd", param.cmd);
                report.put("name", param.name);
                report.put("param", LocalTaskParam.generateJsonStr(param));
                report.put("invokeCode", "");
                report.put("executeCode", String.valueOf(code));
                report.put("executeTime", String.valueOf(System.currentTimeMillis() - begin));
                report.put("executeResult", msg);
                ReportBase.report("localTaskApi", report);
            }
        }, "transceiverNetLatencyMonitor");
        mThread.start();
        return ErrorCode.SUCCESS.getKey();
    }

    public synchronized void stop() {
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }
}
