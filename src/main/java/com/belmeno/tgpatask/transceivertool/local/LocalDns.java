/*
 * Runs a local DNS probe. It checks that the SDK has an app context, then queues a job on the
 * cached thread pool. The job resolves a name built from the configured probe domain plus the task
 * uuid, waits, and asks the configured host for the record stored under that name. It then sends
 * the outcome both to the caller's callback and to the report channel. exceuteLocalTask returns as
 * soon as the job is queued, so the real result code appears only in that later JSON and report.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.util.Base64;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.LogAndStringUtil;

public class LocalDns implements ILocalTask {

    @Override
    public int checkParam(HashMap<String, String> params) {

        // This is the only precondition checked. The params map is never read, so any content
        // passes, even an empty map.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG,"please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int exceuteLocalTask(LocalTaskParam rawData, String uuid, VmpCallback customPipeCallback) {
        int errcode = checkParam(rawData.param);
        if (errcode != ErrorCode.SUCCESS.getKey()) { // 参数不合法
            return errcode;
        }

        // The job keeps its own references to the param, uuid and callback, because it runs after
        // this method has already returned SUCCESS.
        AsyncTask asyncTask = new AsyncTask(rawData,uuid,customPipeCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);

        return ErrorCode.SUCCESS.getKey();
    }

    public static class AsyncTask implements Runnable{

        private LocalTaskParam rawData;
        private String uuid;
        private VmpCallback customPipeCallback;
        /**
         * Starts as SUCCESS and is overwritten only when the response is null or an exception is
         * thrown. The finally block reads it for both the callback and the report.
         */
        private int resCode = ErrorCode.SUCCESS.getKey();

        public AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback customPipeCallback) {
            this.rawData = rawData;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }

        @Override
        public void run() {
            JSONObject jo = new JSONObject();
            JSONObject respJson = new JSONObject();
            long start = System.currentTimeMillis();
            String errMsg = "";
            JSONObject data = new JSONObject();
            String domain;

            try {

                TransceiverManager.getInstance().refreshNetworkInfo();

                // Prefixing the uuid gives each run its own name, shaped "<uuid>.<ldnsDomain>" as in AutoInitTask.
                // The later server query is keyed by that exact name.
                domain = uuid + "." + TransceiverManager.getInstance().getBaseConfig().getLdnsDomain();

                // The resolved address is discarded, because only the lookup itself matters. An
                // UnknownHostException jumps to the catch and skips the server query, so the run
                // reports ERROR_TASK_FAIL_UNKNOWN with data left as {}.
                InetAddress.getByName(domain);//触发DNS解析
                // Blocks this pool thread for two seconds before the query. An interrupt here also
                // lands in the catch.
                Thread.sleep(2000);
                //拉取redis上的解析记录
                HttpUtil httpUtil = new HttpUtil();
                httpUtil.setmConnectTimeout(3000);
                httpUtil.setmReadTimeout(3000);

                // NO_WRAP keeps the encoded name on one line so it can sit in the query string.
                // getBytes uses the platform default charset.
                String value = Base64.encodeToString(domain.getBytes(), Base64.NO_WRAP);
                String url = String.format(Locale.ENGLISH, "https://%s/enq/probe_redis?domain=%s", TransceiverManager.getInstance().getBaseConfig().getHost(), value);
                String response = httpUtil.get(url);

                // In both branches data gets a "result" key; when the response is null the value
                // is an empty string. Only the exception path leaves data without it.
                if(response != null) {
                    data.put("result", response);
                    LogUtil.i(ConfigConsts.LOG_TAG,"remote server response:" + response);
                }
                else{
                    LogUtil.e(ConfigConsts.LOG_TAG, "remote server response:null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    errMsg = "no response from remote svr";
                    data.put("result", "");
                }

            } catch (Exception e) {
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errMsg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG,"Exception:" + e.toString());
            }
            finally {
                // Runs after success and failure alike, so the callback and report fire once per
                // run. The inner try means a JSON or report failure is only logged and never
                // escapes the pool thread.
                try {
                    respJson.put("code",resCode);
                    respJson.put("msg",errMsg);
                    respJson.put("param",LocalTaskParam.generateJsonStr(rawData));
                    respJson.put("data",data);
                    respJson.put("cmd",rawData.cmd);
                    jo.put("localTaskApi", respJson);

                    // The callback is optional, and the report below is sent even when it is null.
                    if (customPipeCallback != null){
                        customPipeCallback.notifySystemInfo(jo.toString());
                    }

                    //upload Result
                    long delTime = System.currentTimeMillis() - start;
                    HashMap<String, String> reportData = new HashMap<>();
                    reportData.put("type",rawData.type);
                    reportData.put("cmd",rawData.cmd);
                    reportData.put("name",rawData.name);
                    reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    reportData.put("taskUuid",uuid);
                    // Here invokeCode is left blank and executeCode is filled. This is the reverse
                    // of the dispatch report in LocalTaskBaseExecutor, so one run yields two
                    // complementary reports.
                    reportData.put("invokeCode","");
                    reportData.put("executeCode",String.valueOf(resCode));
                    reportData.put("executeTime",String.valueOf(delTime));
                    reportData.put("executeResult",data.toString());

                    ReportBase.report("localTaskApi",reportData);
                } catch (Exception e) {
                    LogAndStringUtil.logErrorWithTrace("Exception:", e.toString(),ConfigConsts.LOG_TAG,e);
                }
            }

        }
    }
}
