/*
 * Runs an ICMP ping probe against a configured host and reports round-trip statistics. checkParam
 * validates the request map and copies host, count, size, timeout and interval into this object's
 * fields. exceuteLocalTask returns validation errors at once; otherwise it hands an AsyncTask to
 * the cached thread pool and returns success before any probe is sent. The task resolves the host,
 * calls the native ping and parses its semicolon-separated RTT list. It always finishes by sending
 * a JSON result to the callback and a timing report, whether it succeeded or not.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.LogAndStringUtil;

public class IcmpDetect implements ILocalTask {

    /**
     * Written by checkParam and read later by AsyncTask on a pool thread. count and size are
     * always overwritten when checkParam succeeds, so their initial 3 and 32 never reach the
     * probe. timeout and interval keep 1000 and 10 unless an in-range value arrives.
     */
    String host = "";
    int count = 3;
    int size = 32;
    int timeout = 1000;
    int interval = 10;

    /**
     * Checks run in order and stop at the first failure. Fields validated before the failing one
     * have already been updated on this instance.
     */
    @Override
    public int  checkParam(HashMap<String, String> extraData) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        if (extraData == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "extraData is null");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // A missing host, or one shorter than 4 characters, is rejected.
        if (extraData.get("host") == null || extraData.get("host").length() < 4) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        host = extraData.get("host");

        try {
            // A missing count is written back into the caller's map as "1", so an absent count
            // means one probe. A non-numeric value, or one outside 1..200, fails the whole check.
            if (!extraData.containsKey("count")) {
                extraData.put("count", "1");
            }
            int countTmp = Integer.parseInt(extraData.get("count"));

            if (countTmp > 200 || countTmp < 1) {
                LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            count = countTmp;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // A missing size becomes "16" in the caller's map. The payload must lie in 16..1472
            // bytes, or the check fails.
            if (!extraData.containsKey("size")) {
                extraData.put("size", String.valueOf(16));
            }
            int sizeTmp = Integer.parseInt(extraData.get("size"));
            if (sizeTmp > 1472 || sizeTmp < 16) {
                LogUtil.e(ConfigConsts.LOG_TAG, "invalid size");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            size = sizeTmp;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid size");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // timeout is optional. With no key, parseInt(null) throws and the exception is only
            // printed. Only 2..999 is taken: for example 1500 is silently ignored and the earlier
            // value stays.
            int timeoutTmp = Integer.parseInt(extraData.get("timeout"));
            if (timeoutTmp < 1000 && timeoutTmp > 1) {
                timeout = timeoutTmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // interval follows the same optional rule and is accepted only in 2..1499.
            int intervalTmp = Integer.parseInt(extraData.get("interval"));
            if (intervalTmp < 1500 && intervalTmp > 1) {
                interval = intervalTmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * A non-success code from checkParam is returned directly and nothing is scheduled. On
     * success, the outcome arrives only through the callback.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam extraData, String taskUuid, final VmpCallback callback) {
        int resCode = checkParam(extraData.param);
        if (resCode != ErrorCode.SUCCESS.getKey()) {
            return resCode;
        }
        Runnable asyncTask = new AsyncTask(extraData, taskUuid, callback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);
        resCode = ErrorCode.SUCCESS.getKey();
        return resCode;
    }

    /**
     * Inner, non-static class. It reads host, count, size, timeout and interval from the enclosing
     * IcmpDetect when run executes, not when it is constructed.
     */
    public class AsyncTask implements Runnable{
        LocalTaskParam rawData;
        String uuid;
        VmpCallback customCallback;
        /**
         * Starts as success and is replaced on each failure path. The finally block reports
         * whichever value is set last.
         */
        int resCode = ErrorCode.SUCCESS.getKey();
        InetAddress targetIp;
        public AsyncTask(LocalTaskParam cmd, String uuid, VmpCallback callback) {
            this.rawData = cmd;
            this.uuid = uuid;
            this.customCallback = callback;
        }

        @Override
        public void run() {
            JSONObject localTaskApi = new JSONObject();
            String msg = "";
            JSONObject data = new JSONObject();
            long start = System.currentTimeMillis();

            try {
                TransceiverManager.getInstance().refreshNetworkInfo();

                // resolve the host on its own thread so a slow lookup can be abandoned
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            targetIp = InetAddress.getByName(host);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
                // The wait always lasts the full 2 seconds, even when the lookup finishes sooner.
                Thread.sleep(2000);

                // A lookup still running after 2 seconds counts as a DNS failure. The lookup
                // thread is not stopped, and it may still assign targetIp later.
                if (t.isAlive() || targetIp == null) {
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    LogUtil.e(ConfigConsts.LOG_TAG, "parse host timeout or failed");
                    msg = "detect failed response:null";
                } else {
                    byte[] dummy_data = new byte[size];
                    int rece_pkg = count;
                    String event = NativeManager.getInstance().ping(targetIp.getHostAddress(), dummy_data, rece_pkg, interval, timeout);

                    if (event != null) {
                        // Each field is one probe's RTT. For "12.5;-1.000;20.0;" the trailing
                        // empty field is skipped and two replies are counted. The result is min
                        // 12.5, max 20.0 and avg 16.25. A field that is not a number makes
                        // parseFloat throw into the outer catch.
                        String[] arr = event.split(";");

                        float min_rtt = 0.0f;
                        float max_rtt = 0.0f;
                        float total_rtt = 0.0f;
                        int recv_count = 0;
                        float pkg_rate = 0;
                        for (int i = 0; i < arr.length; i++)
                        {
                            if (arr[i].length() < 1) {
                                continue;
                            }
                            // "-1.000" marks a lost packet
                            if (arr[i].compareToIgnoreCase("-1.000") != 0)
                            {
                                float cur_rtt = Float.parseFloat(arr[i]);
                                recv_count++;
                                // The first reply (recv_count == 1) always becomes the minimum.
                                if (min_rtt > cur_rtt || recv_count == 1) {
                                    min_rtt = cur_rtt;
                                }

                                if (max_rtt < cur_rtt) {
                                    max_rtt = cur_rtt;
                                }

                                total_rtt += cur_rtt;
                            }
                        }

                        float avg_rtt = 0.0f;

                        if (recv_count != 0)
                        {
                            avg_rtt = total_rtt / recv_count;
                        }

                        if (rece_pkg != 0) {
                            // The arithmetic is integer before it is stored as a float. With 3
                            // sent and 2 received, (1*100)/3 gives 33, reported as "33.0".
                            pkg_rate = (rece_pkg - recv_count) * 100 / rece_pkg;
                        }

                        data.put("ip", targetIp.getHostAddress());
                        // The raw reply is reported with semicolons turned into spaces.
                        data.put("raw_info", event.replaceAll(";", " ").trim());
                        data.put("min_rtt", String.valueOf(min_rtt));
                        data.put("max_rtt", String.valueOf(max_rtt));
                        data.put("avg_rtt", String.valueOf(avg_rtt));
                        data.put("pkg_loss_rate", String.valueOf(pkg_rate));
                        data.put("send_pkg", String.valueOf(count));
                        data.put("rece_pkg", String.valueOf(recv_count));

                        LogUtil.i(ConfigConsts.LOG_TAG, "remote server response:" + event);
                    } else {
                        resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        LogUtil.e(ConfigConsts.LOG_TAG, "detect failed response:null");
                        msg = "detect failed response:null";
                    }
                }
            } catch (Exception e) {
                // This catches parse errors from the RTT list as well as failures in the native
                // call or the network refresh.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, "Exceptin:" + e.toString() + "\n");
            } finally {
                // Runs on every path, so the callback and the report always happen once per task.
                // The callback receives {"localTaskApi":{code,msg,param,data,cmd}}, with data left
                // empty on failure.
                try {
                    localTaskApi.put("code", resCode);
                    localTaskApi.put("msg", msg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApi.put("data", data);
                    localTaskApi.put("cmd", rawData.cmd);
                    JSONObject jo = new JSONObject();
                    jo.put("localTaskApi", localTaskApi);
                    if (customCallback != null) {
                        customCallback.notifySystemInfo(jo.toString());
                    }

                    // The elapsed time includes the fixed 2-second resolution wait.
                    long cost = System.currentTimeMillis() - start;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("type", rawData.type);
                    params.put("cmd", rawData.cmd);
                    params.put("name", rawData.name);
                    params.put("param", LocalTaskParam.generateJsonStr(rawData));
                    params.put("taskUuid", uuid);
                    params.put("invokeCode", "");
                    params.put("executeCode", String.valueOf(resCode));
                    params.put("executeTime", String.valueOf(cost));
                    params.put("executeResult", data.toString());
                    ReportBase.report("localTaskApi", params);
                } catch (Exception e) {
                    LogAndStringUtil.logErrorWithTrace("Exceptin:", e.toString(), ConfigConsts.LOG_TAG, e);
                }
            }
        }

    }
}
