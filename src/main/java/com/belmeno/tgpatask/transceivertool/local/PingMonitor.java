package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Pings a game server (and optionally DNS servers) once every freq ms for up to duration seconds,
 * sending each round to the callback as {"pingMonitor":{ip,rtt,dns:{server:rtt},qosState}}; rtt is
 * -1 for a lost reply and -10 when ping cannot run. When it ends, one "pingMonitor" report is sent.
 */
public class PingMonitor {
    private Thread mThread = null;
    private volatile boolean mRunning = false;

    /** Local monitor: one ping a second for an hour. */
    public int startMonitor(String ip, String dnsList, VmpCallback callback) {
        return startMonitor(ip, 3600, 1000, dnsList, callback);
    }

    public synchronized int startMonitor(final String ip, final int duration, final int freq, String dnsList,
                                         final VmpCallback callback) {
        if (ip == null || ip.length() < 4 || duration < 1 || freq < 1) {
            LogUtil.e(ConfigConsts.LOG_TAG, "pingMonitor invalid param");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        stopMonitor();
        final String[] dnsServers = dnsList == null || dnsList.trim().isEmpty() ? new String[0] : dnsList.trim().split("[,;]");
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + duration * 1000L;
                int sent = 0, lost = 0;
                while (mRunning && System.currentTimeMillis() < end) {
                    try {
                        float rtt = pingOnce(ip);
                        sent++;
                        if (rtt < 0) {
                            lost++;
                        }
                        if (callback != null) {
                            JSONObject dns = new JSONObject();
                            for (String server : dnsServers) {
                                dns.put(server.trim(), pingOnce(server.trim()));
                            }
                            JSONObject round = new JSONObject();
                            round.put("ip", ip);
                            round.put("rtt", rtt);
                            round.put("dns", dns);
                            round.put("qosState", QosService.getInstance().isQosByIp(ip));
                            round.put("timestamp", System.currentTimeMillis());
                            JSONObject root = new JSONObject();
                            root.put("pingMonitor", round);
                            callback.notifySystemInfo(root.toString());
                        }
                        Thread.sleep(freq);
                    } catch (InterruptedException e) {
                        break;
                    } catch (Exception e) {
                        LogUtil.e(ConfigConsts.LOG_TAG, "pingMonitor round failed:" + e);
                    }
                }
                HashMap<String, String> report = new HashMap<>();
                report.put("ip", ip);
                report.put("send_pkg", String.valueOf(sent));
                report.put("lost_pkg", String.valueOf(lost));
                ReportBase.report("pingMonitor", report);
            }
        }, "transceiverPingMonitor");
        mThread.start();
        return ErrorCode.SUCCESS.getKey();
    }

    private static float pingOnce(String ip) {
        String raw = NativeManager.getInstance().ping(ip, new byte[32], 1, 200, 1000);
        try {
            return Float.parseFloat(raw.split(";")[0]);
        } catch (Exception e) {
            return -10;
        }
    }

    public synchronized int stopMonitor() {
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
        return ErrorCode.SUCCESS.getKey();
    }
}
