/*
 * Runs a local task that validates its parameters, then on a pooled worker thread builds a JSON
 * request from the LocalTaskParam, encrypts it and posts it to the configured host.
 * exceuteLocalTask returns as soon as the work is queued, and the nested AsyncTask runnable does
 * the rest. That runnable makes up to three post attempts and treats a response whose "code"
 * equals the success key as success. It then records the elapsed time and reports a JSON result to
 * the caller's VmpCallback, with an optional Toast. State between its steps lives in AsyncTask
 * fields: responseData from the latest attempt and taskExecuteResult for the final report.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.RSAUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import strings.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogAndStringUtil;

public class QueryTapdTemp implements ILocalTask {

    @Override
    public int checkParam(HashMap<String, String> param) {
        // Both checks return the same init-invalid code, so a caller cannot tell a missing context
        // from a missing testerName by the return value alone.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // Only a null value fails; an empty testerName string passes.
        if (param.get("testerName") == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "param field is not matched! ple check testerName!");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    @Override public int exceuteLocalTask(LocalTaskParam param, String name, VmpCallback customPipeCallback) {
        // Validation runs synchronously so its error reaches the caller directly; the success
        // returned below only means the task was queued, not that the server answered.
        int checkResult = checkParam(param.param);
        if (checkResult != ErrorCode.SUCCESS.getKey()) {
            return checkResult;
        }
        String urlPath = StringUtils.concat("https://", TransceiverManager.getInstance().getBaseConfig().getHost(),
                "/task/query_tapd_template");
        AsyncTask task = new AsyncTask(urlPath, param, name, customPipeCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(task);

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * One instance serves one run; its fields carry results between the retry loop, the request
     * builder and the final report.
     */
    public static class AsyncTask implements Runnable {
        //默认执行时间为0
        private long taskExecuteTime = 0;
        /**
         * Assigned on every path through run before the finally block reads it for logging and
         * reporting.
         */
        private LocalTaskResult taskExecuteResult;

        /**
         * Reset to null before each attempt, and read again by the report to fill its "param"
         * field.
         */
        private String responseData;
        private String urlPath;
        private VmpCallback customPipeCallback;
        private LocalTaskParam localParam;
        private String uuid;
        /**
         * Reused across attempts; the two keys are overwritten each time, so only the last
         * attempt's values remain.
         */
        private HashMap<String, String> paramEncrypt = new HashMap<>();

        public AsyncTask(String urlPath, LocalTaskParam param, String name, VmpCallback customPipeCallback) {
            this.urlPath = urlPath;
            this.localParam = param;
            this.uuid = name;
            this.customPipeCallback = customPipeCallback;
        }

        /**
         * Fixed key handed to RSAUtil.encrypt; every request's random AES key is wrapped with it.
         */
        private static String getPubKey() {
            return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
        }

        private LocalTaskResult getTempsFromCos() {

            // Network info is refreshed once before all attempts, not once per attempt.
            TransceiverManager.getInstance().refreshNetworkInfo();

            // Attempts run back to back with no delay; an exception while building or posting is
            // printed and counts as a null response.
            for (int tryTimes = 0; tryTimes < 3; tryTimes++) {

                responseData = null;
                try {
                    responseData = tryGetCosInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (responseData != null) {
                    // A response whose code is not success does not end the loop, so the next
                    // attempt still runs.
                    if (parseResponse()) {
                        LogUtil.i(ConfigConsts.LOG_TAG, "remote server response: " + responseData);
                        return new LocalTaskResult(ErrorCode.SUCCESS, "Request cos succeed!");
                    }
                    LogUtil.d(ConfigConsts.LOG_TAG, "remote server response: " + responseData);
                } else {
                    LogUtil.d(ConfigConsts.LOG_TAG, "get tapd cos token response null! times:" + (tryTimes + 1));
                }
            }
            // Returned only after all three attempts miss; run keeps it as the final result.
            return new LocalTaskResult(ErrorCode.FAILED, "Request cos failed!");
        }

        private boolean parseResponse() {
            LogUtil.i(ConfigConsts.LOG_TAG, "remote server response: " + responseData);
            // A missing "code" key makes getString throw JSONException, giving false; a
            // non-numeric value makes parseInt throw, which is not caught here and reaches run's
            // catch.
            int serverErrorCode = 0;
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                serverErrorCode = Integer.parseInt(jsonObject.getString("code"));
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return serverErrorCode == ErrorCode.SUCCESS.getKey();
        }

        private static String prepareReportKey() {// 生成随机key
            // Picks 32 characters from a 36-character alphabet, about 32 × log2(36) ≈ 165 bits of
            // choice; the resulting text is used directly as the AES key.
            Random random = new SecureRandom();
            int begin = 0;
            String source = "0123456789abcdefghijklmnopqrstuvwxyz";
            int len = 32;
            StringBuilder keyName = new StringBuilder();
            for (int i = begin; i < len; i++) {
                keyName.append(source.charAt(random.nextInt(source.length())));
            }
            return keyName.toString();
        }

        /**
         * 拼装数据，上报给游戏
         */
        private void reportTaskExecuteResult2Game() {
            try {
                // The Toast depends on a control-config flag and is only posted, so building the
                // report continues at once.
                if (TransceiverManager.getInstance().getControlConfig().getLocalTaskShowToastAvailable()) {
                    showTaskExecuteResultByToast(taskExecuteResult);
                }

                JSONObject jsonDataJson = new JSONObject();

                JSONObject param = new JSONObject();
                JSONObject cgi_data = new JSONObject();

                // "result" and "code" both carry the same error-code key string.
                cgi_data.put("result", taskExecuteResult.errorCode.getKeyStr());

                param.put("data", cgi_data);
                param.put("code", taskExecuteResult.errorCode.getKeyStr());
                param.put("msg", taskExecuteResult.errorDesc);
                // The server's "data" string is parsed as a JSON array; if responseData is null or
                // "data" is not an array, "param" is left out and the report is still sent.
                try {
                    param.put("param", new JSONArray(new JSONObject(responseData).getString("data")));
                } catch (Exception e) {
                    Log.e(ConfigConsts.LOG_TAG, "no server data for report param");
                }
                param.put("cmd", localParam.cmd);

                jsonDataJson.put("localTaskApi", param);

                Log.i(ConfigConsts.LOG_TAG, "reportTaskExecuteResult2Game jsonData:" + jsonDataJson);
                // With no callback the report is only logged.
                if (customPipeCallback != null) {
                    customPipeCallback.notifySystemInfo(jsonDataJson.toString());
                }
            } catch (Exception e) {
                Log.e(ConfigConsts.LOG_TAG, "make report data for game exception!");
            }
        }

        /**
         * 主线程中显示Toast提示
         */
        private void showTaskExecuteResultByToast(final LocalTaskResult taskResult) {
            // Toasts must be shown on the UI thread, and this method runs on a pool thread, so the
            // work is posted to the main Looper.
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    String s = "tapd result: " + taskResult.errorCode.getKey() + ", desc: " + taskResult.errorDesc;
                    Toast.makeText(TransceiverManager.getInstance().getAppContext(), s, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * 请求服务器查询tapd模板信息
         */
        private String tryGetCosInfo() throws
                UnsupportedEncodingException, InvalidKeyException,
                NoSuchAlgorithmException, InvalidKeySpecException,
                BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
            //服务端参数
            JSONObject innerJsonCompact = new JSONObject(localParam.param);

            // curJson is later stored as a string inside mapmc, so the server gets JSON nested as
            // text under "param", next to "appid".
            JSONObject curJson = new JSONObject();
            curJson.put("param", innerJsonCompact);
            curJson.put("cmd", localParam.cmd);
            curJson.put("type", localParam.type);
            curJson.put("name", localParam.name);

            JSONObject mapmc = new JSONObject();
            mapmc.put("appid", AppUtil.getGamePackageName());
            mapmc.put("param", curJson.toString());

            // A fresh key each attempt means every retry sends a different AES key and wrapped
            // key.
            String randKey = prepareReportKey();
            String encrypedKey = RSAUtil.encrypt(randKey, getPubKey());
            String encryptedStr = AESUtil.encryptToBase64(mapmc.toString(), randKey);

            paramEncrypt.put("encrypted_key", encrypedKey);
            paramEncrypt.put("event_data", encryptedStr);

            CustomPipeReq requestData = new CustomPipeReq(paramEncrypt);
            String requestDataStr = requestData.generatePostParam();
            // Returning null here makes the retry loop try again, and the result set on the next
            // line is later replaced by the loop's own result.
            if (requestDataStr == null) {
                LogUtil.e(ConfigConsts.LOG_TAG, "generate requestData failed");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_REQ_INVALID, "generate requestData failed");
                return null;
            }
            LogUtil.i(ConfigConsts.LOG_TAG, "request remote server Data: " + requestDataStr);

            HttpUtil httpUtil = new HttpUtil();
            // One-second connect and three-second read limits bound each attempt, so three failing
            // attempts take at most about twelve seconds of network waiting.
            httpUtil.setmConnectTimeout(1000);
            httpUtil.setmReadTimeout(3000);
            return httpUtil.post(urlPath, requestDataStr);
        }

        @Override public void run() {
            long beginTimestamp = System.currentTimeMillis();
            //执行任务，上报结果
            try {
                // A success from the retry loop is replaced by a task-level success message, while
                // a failure result is kept as is.
                LocalTaskResult processResult = getTempsFromCos();
                if (processResult.errorCode == ErrorCode.SUCCESS) {
                    LogUtil.d(ConfigConsts.LOG_TAG, "pass parameters to cos success!");
                    taskExecuteResult = new LocalTaskResult(ErrorCode.SUCCESS, "execute tapd template query task successfully!");
                } else {
                    taskExecuteResult = processResult;
                }
            } catch (Exception clientException) {
                // Any exception escaping the loop, such as a non-numeric "code", becomes an
                // unknown failure whose description is the exception text.
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN, clientException.toString());
            } finally {
                // The finally block makes the log and report happen on every outcome, and its own
                // try keeps their exceptions from escaping the pool thread.
                try {
                    //执行时间计算 任务执行耗时 = 任务执行完毕时时间戳 - 任务开始时间戳
                    taskExecuteTime = System.currentTimeMillis() - beginTimestamp;
                    LogUtil.d(ConfigConsts.LOG_TAG, "execute task for tapd finished! code: "
                            + taskExecuteResult.errorCode.getKeyStr() + " , desc: " + taskExecuteResult.errorDesc);
                    LogUtil.d(ConfigConsts.LOG_TAG, "execute task for tapd finished! total time: " + taskExecuteTime);

                    //上报数据给游戏
                    reportTaskExecuteResult2Game();
                } catch (Exception e) {//日志及上报失败
                    // Only logs; no result reaches the callback once reporting itself has failed.
                    LogAndStringUtil.logErrorWithTrace("Exception:", e.toString(), ConfigConsts.LOG_TAG, e);
                }
            }
        }
    }
}
