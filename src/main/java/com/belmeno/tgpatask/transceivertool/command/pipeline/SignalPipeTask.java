/*
 * Runs a remote "signal" command. Two fixed signal values switch the SDK's own debug logging on or
 * off by creating or deleting a marker file under the external files directory. Any other value is
 * passed as JSON to a callback registered by the game on TransceiverManager. The constructor
 * pre-fills a report map that executeTask later fills with timing, outcome and network details.
 * Task-level status and errorCode are kept apart from the handler's own return code, which goes
 * into signal_result.
 */
package com.belmeno.tgpatask.transceivertool.command.pipeline;

import android.content.Context;
import android.util.Log;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import unnamed.LogAndStringUtil;

public class SignalPipeTask extends TNetCommandTask {

    /**
     * Copies the caller's params into a fresh HashMap, so the puts in checkParamValid change only
     * this task's copy; a null param map makes putAll throw.
     */
    public SignalPipeTask(String taskName, long taskId, String taskType, Map<String, String> param, String taskScene) {
        this.name = taskName;
        this.taskScene = taskScene;
        this.taskID = taskId;
        this.type = taskType;

        result = new HashMap<>();
        data = new HashMap<>();
        data.putAll(param);

        //上报字段的preload
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskId));
        // Gives each task instance its own event id, independent of taskId.
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", taskName);
        result.put("client_addr", "");
        result.put("network_type", "");

        result.put("signal_name", "");
        result.put("signal_time", "");
        result.put("signal_result", "");

        result.put("event_code", "");
        result.put("event_total_time", "");

    }


    @Override
    public boolean checkParamValid() {
        if (data == null)
            return false;
        // Only the presence of "type" is required here; its value is not examined.
        if (!data.containsKey("type")) {
            return false;
        }
        // The signal must be non-null and 1 to 2048 characters inclusive; an empty string or one
        // of 2049 characters is rejected.
        if (!data.containsKey("signal")
                || data.get("signal") == null
                || data.get("signal").length() < 1
                || data.get("signal").length() > 2048) {
            return false;
        }

        // Validation also normalises the map: a missing or null sensitiveInfo becomes an empty
        // string rather than failing the check.
        if (!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null) {
            // 敏感数据未填写，为空串
            data.put("sensitiveInfo", "");
        }
        return true;
    }

    private boolean checkOSVerion(){
        boolean result = true;
        return result;
    }

    /**
     * Builds <external files dir>/ENQSDK/vmpdebug.log, creates the directory and file, and raises
     * LogUtil to VERBOSE only when LogUtil.checkDebugLogFile accepts that file. It returns SUCCESS
     * whenever no exception occurs, whether or not the level was raised.
     */
    private int openSDKLogMode() {
        int retVal;

        Context context = TransceiverManager.getInstance().getAppContext();
        // Without an application context no path can be built, so it returns
        // ERROR_DATA_INIT_INVALID before touching the filesystem.
        if (context == null) {
            retVal = ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
            return retVal;
        }

        try {
            String logFileDirPath = FileUtil.getExFileDir(context);
            String logFileName = "vmpdebug.log";
            String logFilePath = logFileDirPath+"/ENQSDK/"+logFileName;

            FileUtil.createDirs(logFileDirPath+"/ENQSDK/");
            FileUtil.createFile(logFilePath);

            if (LogUtil.checkDebugLogFile(logFilePath)) {
              LogUtil.d(tag, "found log file. logfile path: "+logFilePath);
              LogUtil.setLevel(Log.VERBOSE);
            }
        } catch (Exception e) {
            // Any exception from the file helpers becomes ERROR_SYSTEM_IO.
            retVal = ErrorCode.ERROR_SYSTEM_IO.getKey();
            LogUtil.e(tag, e.toString());
            return retVal;
        }
        LogUtil.i(tag,"开启SDK日志模式成功");
        retVal = ErrorCode.SUCCESS.getKey();

        return retVal;
    }

    /**
     * Reverses openSDKLogMode: it deletes the same vmpdebug.log path if present, then calls
     * LogUtil.closeAllLogMode even when there was no file.
     */
    private int closeSDKLogMode() {
        int retVal;
        Context context = TransceiverManager.getInstance().getAppContext();
        if (context == null) {
            retVal = ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
            return retVal;
        }

        try {
            String logFileDirPath = FileUtil.getExFileDir(context);
            String logFileName = "vmpdebug.log";
            String logFilePath = logFileDirPath+"/ENQSDK/"+logFileName;
            // remove log file;
            File file = new File(logFilePath);
            boolean removeBoolean = false;
            if(file.exists()){
                // The delete result is only logged; a failed delete still leads to closing log
                // modes and a SUCCESS return.
                removeBoolean = file.delete();
                LogUtil.v(tag, String.valueOf(removeBoolean));
            }

            LogUtil.closeAllLogMode();
            Log.i(tag, "Close SDK log mode success");
        } catch (Exception e) {
            retVal = ErrorCode.ERROR_SYSTEM_IO.getKey();
            LogUtil.e(tag, e.toString());
            return retVal;
        }
        retVal = ErrorCode.SUCCESS.getKey();
        return retVal;
    }

    @Override
    public void executeTask() {
        // The start time is taken before any check and is used as the base for event_total_time in
        // the finally block.
        final long startTimeStamp = System.currentTimeMillis();
        LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d" + " Begin: msg=%s" + ",startTimeStamp=%d",
                taskID, data.toString(), startTimeStamp));

        // This return sits outside the try, so finally does not run and event_code and
        // event_total_time keep their preloaded empty values.
        if (!TransceiverManager.getInstance().getControlConfig().getSignalpipeAvailable()) {
            LogUtil.d(tag, "[SignalPipeTask.executeTask] failed,callback func is closed");
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
            return;
        }
        //para define
        String signalCtx = "";
        int callBackRet = ErrorCode.SUCCESS.getKey();

        try {
            //黑名单
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e(tag, "forbidden task type " + name);
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }
            // check os verion
            if (!checkOSVerion()) {
                LogUtil.e(tag, String.format(Locale.ENGLISH,"TaskId=%d Failed: CheckOSVerion fail", taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_OSVERSION_UNSUPPORT.getKey();
                return;
            }

            // Assigns and tests in one step. executeTask does not re-run checkParamValid, so a
            // null signal is handled here by the else branch.
            if ((signalCtx = data.get("signal")) != null) {
                //check signalCtx for debug SDK log mode;
                if (0 == signalCtx.compareToIgnoreCase("D00QPGxYAdSXy67zRwv")) {
                    LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d" + " signalCtx=%s" + ":sdk openSDKLogMode execute begin ", taskID, signalCtx));
                    long execStartTime = System.currentTimeMillis();
                    //返回码操作
                    callBackRet = openSDKLogMode();
                    long execEndTime = System.currentTimeMillis();
                    // signal_time measures only the handler in milliseconds; for example, a start
                    // of 1000 and an end of 1012 store "12".
                    this.result.put("signal_time", String.valueOf(execEndTime - execStartTime));
                    LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d" + " signalCtx=%s" + ":sdk openSDKLogMode execute end ", taskID, signalCtx));
                    this.result.put("signal_result", String.valueOf(callBackRet));
                    // errorCode is SUCCESS even if the handler returned an error code; that code
                    // is reported only through signal_result.
                    errorCode = ErrorCode.SUCCESS.getKey();

                } else if (0 == signalCtx.compareToIgnoreCase("D99QmaNDQhsfTUJMkWj")) {
                    LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d" + " signalCtx=%s" + ":sdk closeSDKLogMode execute begin ", taskID, signalCtx));
                    long execStartTime = System.currentTimeMillis();
                    //返回码操作
                    callBackRet = closeSDKLogMode();
                    long execEndTime = System.currentTimeMillis();
                    this.result.put("signal_time", String.valueOf(execEndTime - execStartTime));
                    LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d" + " signalCtx=%s" + ":sdk closeSDKLogMode execute end ", taskID, signalCtx));
                    this.result.put("signal_result", String.valueOf(callBackRet));
                    errorCode = ErrorCode.SUCCESS.getKey();

                } else if (null == TransceiverManager.getInstance().signalPipeCallback) {
                    LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d" + " Fail:game callback unregisted ", taskID));
                    //返回码操作
                    this.result.put("signal_time", "0");
                    this.result.put("signal_result", ErrorCode.ERROR_PROCESS_NO_CMD.getKeyStr());
                    errorCode = ErrorCode.ERROR_PROCESS_NO_CMD.getKey();
                } else {
                    //invoke game callback
                    LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d" + " signalCtx=%s" + ":game callback execute begin ", taskID, signalCtx));
                    long execStartTime = System.currentTimeMillis();
                    //返回码操作
                    JSONObject contextParams = new JSONObject();
                    // The callback receives a string such as {"signalpipe":"abc"}. A JSONException
                    // from put is caught below and marks the task FAILED.
                    contextParams.put("signalpipe",signalCtx);
                    callBackRet = TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(contextParams.toString());
                    errorCode = ErrorCode.SUCCESS.getKey();
                    long execEndTime = System.currentTimeMillis();
                    this.result.put("signal_time", String.valueOf(execEndTime - execStartTime));
                    LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d" + " signalCtx=%s" + ":game callback execute end ", taskID, signalCtx));
                    this.result.put("signal_result", String.valueOf(callBackRet));
                    errorCode = ErrorCode.SUCCESS.getKey();
                }
            } else {
                // Reached only when the signal entry is null.
                LogUtil.e(tag, String.format(Locale.ENGLISH,"TaskId=%d Failed: CheckContext fail", taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_AUTH_DECRYPT.getKey();
                return;
            }
            // Only the four dispatch branches reach these lines, so client address, network type
            // and signal name stay empty on every early exit.
            result.put("client_addr", TransceiverManager.getInstance().localIp4);
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("signal_name", signalCtx);//SignalName

            // set task status
            this.status = TaskStatus.DONE.getKey();


        } catch (Exception e) {
            // Any exception marks the task FAILED with ERROR_TASK_FAIL_UNKNOWN; report fields not
            // yet written keep their earlier values.
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d" + " Fail:%s" + " ", taskID, e.toString()));
        } finally {
            LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d" + " End ", taskID));
            // Runs on every exit from the try. The timestamp returned by putTimestamp, called with
            // errorCode, the "event_code" key and the report map, serves as the end time.
            long endTimeStamp = LogAndStringUtil.putTimestamp(errorCode, "event_code", result);
            // Total time in milliseconds from the start captured before the config check.
            this.result.put("event_total_time", String.valueOf(endTimeStamp - startTimeStamp));
        }
    }
}
