/*
 * Checks a local task's parameters and, if they pass, posts them from a pooled thread to a custom
 * pipe endpoint on the configured host. exceuteLocalTask runs checkParam, builds the URL and
 * queues an AsyncTask on the cached executor, returning as soon as the task is queued. The
 * AsyncTask does the HTTP post, then always wraps the outcome in a localTaskApi JSON object for
 * the callback and sends a report with the elapsed time. The app context must be initialized
 * before any call, or validation fails.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.util.HashMap;

import strings.StringUtils;

import org.json.JSONObject;

import unnamed.LogAndStringUtil;

public class CustomPipe implements ILocalTask {

    @Override
    public int checkParam(HashMap<String, String> param) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // cmdId must be present, non-null and at least two characters long, so "7" is rejected and
        // "12" accepted; the null check comes first so length() is never called on null.
        if (param.get("cmdId") == null || !param.containsKey("cmdId") || param.get("cmdId").length() < 2) {
            LogUtil.e(ConfigConsts.LOG_TAG, "no cmdId");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int exceuteLocalTask(LocalTaskParam rawData, final String uuid, VmpCallback callback) {
        int executeRet = checkParam(rawData.param);
        if (executeRet != ErrorCode.SUCCESS.getKey()) {
            return executeRet;
        }

        // The host is read from the base config at call time, so each task uses whatever host is
        // configured when it is queued.
        final String urlPath = StringUtils.concat("https://", TransceiverManager.getInstance().getBaseConfig().getHost(), "/enq/custompipe");
        final VmpCallback customPipeCallback = callback;
        AsyncTask task = new AsyncTask(urlPath, rawData, uuid, customPipeCallback);
        // The return value covers only validation and queuing; the HTTP outcome reaches the caller
        // only through the callback.
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(task);

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Holds everything captured at submission so run() can work on another thread without touching
     * CustomPipe.
     */
    public static class AsyncTask implements Runnable {
        String urlPath;
        LocalTaskParam rawData;
        String uuid;
        VmpCallback customPipeCallback;

        public AsyncTask(String urlPath, LocalTaskParam rawData, String uuid, VmpCallback customPipeCallback) {
            this.urlPath = urlPath;
            this.rawData = rawData;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }

        @Override
        public void run() {
            String requestData;
            String responseData;

            JSONObject result = new JSONObject();
            JSONObject data = new JSONObject();
            JSONObject execData = new JSONObject();
            // executeCode starts as success and only the failure branches overwrite it, so the
            // finally block reports success unless one of them ran.
            int executeCode = ErrorCode.SUCCESS.getKey();
            String executeMsg = "";
            long startTime = System.currentTimeMillis();

            try {
                // Network info is refreshed before the request body is generated, on this worker
                // thread rather than the caller's.
                TransceiverManager.getInstance().refreshNetworkInfo();

                CustomPipeReq customPipeReq = new CustomPipeReq(rawData.param);
                requestData = customPipeReq.generatePostParam();
                if (requestData != null) {
                    HttpUtil httpUtil = new HttpUtil();
                    // These connect and read timeouts limit how long this pooled thread waits on
                    // the remote host before an exception sends it to the catch block.
                    httpUtil.setmConnectTimeout(1000);
                    httpUtil.setmReadTimeout(3000);
                    responseData = httpUtil.post(urlPath, requestData);
                    if (responseData != null) {
                        data.put("result", responseData);
                        LogUtil.i(ConfigConsts.LOG_TAG, "response:" + responseData);
                    } else {
                        executeCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        executeMsg = "no response from remote svr";
                        LogUtil.i(ConfigConsts.LOG_TAG, "response:null");
                        // This branch still writes an empty result key, while the failed
                        // request-generation branch leaves data with no keys at all.
                        data.put("result", "");
                    }
                } else {
                    LogUtil.e(ConfigConsts.LOG_TAG, "generate requestData failed");
                    executeCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    executeMsg = "generate requestData failed";
                }
            } catch(Exception e) {
                // Any exception, whether from building the request, the post or a JSON put, maps
                // to the unknown-failure code, and its text becomes msg.
                executeCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                executeMsg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, "Exception:" + e.toString());
            } finally {
                // Because this runs in finally, the callback and report fire on every outcome; the
                // inner try keeps a JSON or reporting error from escaping the worker thread.
                try {
                    execData.put("code", executeCode);
                    execData.put("msg", executeMsg);
                    execData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    execData.put("data", data);
                    execData.put("cmd", rawData.cmd);

                    result.put("localTaskApi", execData);

                    // The callback is optional, but the report below is sent either way.
                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(result.toString());
                    }

                    // Measured after the callback, so the millisecond figure includes the
                    // callback's own run time.
                    long executeTime = System.currentTimeMillis() - startTime;

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("type", rawData.type);
                    params.put("cmd", rawData.cmd);
                    params.put("name", rawData.name);
                    params.put("param", LocalTaskParam.generateJsonStr(rawData));
                    params.put("taskUuid", uuid);
                    params.put("invokeCode", "");
                    params.put("executeCode", String.valueOf(executeCode));
                    params.put("executeTime", String.valueOf(executeTime));
                    // The serialized data object, for example {"result":"..."} on a response or {}
                    // when request generation failed.
                    params.put("executeResult", data.toString());

                    ReportBase.report("localTaskApi", params);
                } catch (Exception e) {
                    LogAndStringUtil.logErrorWithTrace("Exception:", e.toString(), ConfigConsts.LOG_TAG, e);
                }
            }
        }
    }
}
