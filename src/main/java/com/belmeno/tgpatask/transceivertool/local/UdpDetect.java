/*
 * Runs a UDP probe task. checkParam validates a string map and stores host, port, count, timeout
 * and content in instance fields. exceuteLocalTask then hands an AsyncTask to a cached thread pool
 * and returns at once. The AsyncTask resolves the host, sends count UDP packets through
 * NetUtil.sendUDPClient, and folds the per-packet results into RTT, loss and response summaries.
 * Whatever the outcome, it wraps code, message, parameters and data in JSON under localTaskApi,
 * passes that to the optional callback and reports the run through ReportBase. The async task
 * reads the outer fields when it runs, not when it is created.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.LogAndStringUtil;

public class UdpDetect implements ILocalTask {

    /**
     * These defaults hold until checkParam overwrites them. A successful check sets host, port,
     * count and content, while timeout changes only for an accepted value; interval is always
     * passed to the sender as 10.
     */
    String host = null;
    int port = 80;
    int localPort = 0;
    int count = 3;
    int timeout = 200;
    int interval = 10;
    String localIP = null;
    String content = "123";

    @Override
    public int checkParam(HashMap<String, String> param) {
        // An app context must exist in TransceiverManager before any parameter is read.
        if ( TransceiverManager.getInstance().getAppContext() == null ) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // A missing host, or one shorter than four characters, is rejected; the host is only
        // resolved later, in the async task.
        if (param.get("host") == null || param.get("host").length() < 4) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        host = param.get("host");

        try {
            // A missing or non-numeric port makes parseInt throw, which leads to the same
            // invalid-port result; the accepted range is 1 to 65535.
            int ptmp = Integer.parseInt(param.get("port"));
            if (ptmp > 65535 || ptmp < 1) {
                LogUtil.e(ConfigConsts.LOG_TAG, "invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            port = ptmp;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        try {
            // A missing count is written back into the caller's map as "1", so the parameters
            // serialized later include it; the accepted range is 1 to 200.
            if (! param.containsKey("count")) {
                param.put("count", "1");
            }
            int ctmp = Integer.parseInt(param.get("count"));
            if (ctmp > 200 || ctmp < 1) {
                LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            count = ctmp;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        try {
            // Timeout is optional: only 2 to 1499 is taken. Anything else, including a missing key
            // whose parseInt throws, keeps the previous value (200 by default) without failing the
            // check.
            int ttmp = Integer.parseInt(param.get("timeout"));
            if (ttmp < 1500 && ttmp > 1) {
                timeout = ttmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Content must be 2 to 60000 characters long and, unlike count, gets no default.
        if (param.get("content") == null || param.get("content").length() < 2 || param.get("content").length() > 60000) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid content");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        content = param.get("content");

        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int exceuteLocalTask(LocalTaskParam rawData, String taskUuid, VmpCallback customCallback) {
        // Validation runs synchronously so the caller gets an error code directly; SUCCESS here
        // means the task was queued, not that it finished.
        int checkRet = checkParam(rawData.param);
        if (checkRet != ErrorCode.SUCCESS.getKey()) {
            return checkRet;
        }
        AsyncTask task = new AsyncTask(rawData, taskUuid, customCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(task);
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * The result of this runnable arrives later through the callback and the report, never through
     * a return value.
     */
    public class AsyncTask implements Runnable {

        private LocalTaskParam rawData;
        private String uuid;
        private VmpCallback customCallback;
        /**
         * Starts as SUCCESS and is overwritten only on a DNS failure or an exception.
         */
        private int resCode = ErrorCode.SUCCESS.getKey();
        /**
         * Written by the resolver thread in run and read back after the wait.
         */
        private InetAddress ia;

        public AsyncTask(LocalTaskParam rawData, String taskUUID, VmpCallback customCallback) {
            this.rawData = rawData;
            this.uuid = taskUUID;
            this.customCallback = customCallback;
        }

        @Override
        public void run() {
            JSONObject localTaskApiRootJson = new JSONObject();
            JSONObject localTaskApiJson = new JSONObject();
            JSONObject localTaskApiJson_data = new JSONObject();
            long startTime = System.currentTimeMillis();
            String errorMsg = "";
            try {
                TransceiverManager.getInstance().refreshNetworkInfo();
                // resolve the host on a separate thread so a slow lookup can be abandoned
                Thread tmpTh = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ia = InetAddress.getByName(host);
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                tmpTh.start();
                // The wait is always the full two seconds, even when the lookup ends sooner. A
                // thread still alive, or a null address left by a lookup exception, counts as a
                // DNS failure, and the data object then stays empty.
                Thread.sleep(2000);
                if ( tmpTh.isAlive() || ia == null) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "parse host timeout or failed");
                    resCode =  ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    errorMsg = "detect failed response:null";
                } else {
                    ArrayList<NetworkData> netData;
                    netData = NetUtil.sendUDPClient(ia.getHostAddress(), port, count,  content, timeout, interval);
                    String info = "";
                    String response = "";
                    int max_rtt = 0;
                    int min_rtt = 0;
                    float avg_rtt = 0;
                    int lossRate = 0;
                    int rece = 0;
                    int sum_rtt = 0;
                    for (NetworkData tmp: netData
                    ) {
                        // Each packet adds one space-separated token to response, "x" when it
                        // carried no content, so tokens line up with packets; info gets the
                        // packet's RTT, or -1 when it failed.
                        String content = "x";
                        if (null != tmp.mRawContent){
                            content = tmp.mRawContent;
                        }
                        response += content + " ";
                        if (! tmp.mResult) {
                            // fail
                            info += "-1 ";
                            continue;
                        }
                        info += tmp.mRTT + " ";
                        rece ++;
                        // min_rtt starts at 0 and the first success (rece == 1) always sets
                        // it. For RTTs 30, 12 and 45, min becomes 12, max 45 and sum 87.
                        if (min_rtt > tmp.mRTT || rece == 1) {
                            min_rtt = tmp.mRTT ;
                        }
                        if (max_rtt < tmp.mRTT) {
                            max_rtt = tmp.mRTT;
                        }
                        sum_rtt += tmp.mRTT;
                    }
                    if (rece != 0) {
                        // sum_rtt is divided as a float, so 87 over 3 gives 29.0 and 88 over 3
                        // about 29.33.
                        avg_rtt = (float) sum_rtt/rece;
                    }
                    if (count != 0) {
                        // Loss is a whole percentage: count 5 with 3 received gives (5-3)*100/5 =
                        // 40.
                        lossRate = (count - rece)*100/count;
                    }
                    // All summary numbers are stored as strings.
                    localTaskApiJson_data.put("ip", ia.getHostAddress());
                    localTaskApiJson_data.put("raw_info", info);
                    localTaskApiJson_data.put("raw_response", response);
                    localTaskApiJson_data.put("min_rtt", String.valueOf(min_rtt));
                    localTaskApiJson_data.put("max_rtt", String.valueOf(max_rtt));
                    localTaskApiJson_data.put("avg_rtt", String.valueOf(avg_rtt));
                    localTaskApiJson_data.put("pkg_loss_rate", String.valueOf(lossRate));
                    localTaskApiJson_data.put("send_pkg", String.valueOf(count));
                    localTaskApiJson_data.put("rece_pkg", String.valueOf(rece));
                    LogUtil.i(ConfigConsts.LOG_TAG, "remote server response: " + response);
                }
            } catch (Exception e) {
                // Any exception during resolution, sending or JSON building ends with the
                // unknown-failure code and the exception text as msg.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errorMsg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, "Exception:" + e.toString());
            }finally {
                try {
                    // This runs on success and failure alike, so the result is always built; the
                    // callback is optional, the report is always attempted.
                    localTaskApiJson.put("code", resCode);
                    localTaskApiJson.put("msg", errorMsg);
                    localTaskApiJson.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApiJson.put("data", localTaskApiJson_data);
                    localTaskApiJson.put("cmd", rawData.cmd);
                    localTaskApiRootJson.put("localTaskApi", localTaskApiJson);
                    if ( customCallback!= null) {
                        customCallback.notifySystemInfo(localTaskApiRootJson.toString());
                    }

                    long endTime = System.currentTimeMillis();
                    HashMap<String, String> report_param = new HashMap<>();
                    report_param.put("type", rawData.type);
                    report_param.put("cmd", rawData.cmd);
                    report_param.put("name", rawData.name);
                    report_param.put("param", LocalTaskParam.generateJsonStr(rawData));
                    report_param.put("taskUuid", uuid);
                    report_param.put("invokeCode", "");
                    report_param.put("executeCode", String.valueOf(resCode));
                    // executeTime is measured from the start of run, so it includes the two-second
                    // resolution wait.
                    report_param.put("executeTime", String.valueOf(endTime - startTime));
                    // executeResult carries only the data object, which is empty when resolution
                    // failed.
                    report_param.put("executeResult", localTaskApiJson_data.toString());
                    ReportBase.report("localTaskApi", report_param);
                } catch (Exception e) {
                    // Errors while building or delivering the result are logged and swallowed, so
                    // the pool thread ends normally.
                    LogAndStringUtil.logErrorWithTrace("Exception:", e.toString(), ConfigConsts.LOG_TAG, e);
                }
            }
        }
    }
}
