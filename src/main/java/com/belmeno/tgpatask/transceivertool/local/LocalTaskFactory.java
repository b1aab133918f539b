/*
 * Entry point for a local task sent as JSON. start2Execute parses it, picks an executor by task
 * type, runs it, and writes back to the game callback only on failure. A successful dispatch
 * produces no message here; the task itself reports later through the same callback. Every call
 * generates a fresh uuid that ties the task to its reports.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.util.Log;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.Locale;

import org.json.JSONObject;

public class LocalTaskFactory {

    /**
     * Catching Throwable turns any executor error into FAILED rather than letting it reach the
     * caller.
     */
    private static LocalTaskResult executeTypeTask(LocalTaskParam localTaskParam, VmpCallback vmpCallback) {
        LocalTaskResult localTaskResult;
        try {
            // A new uuid per call, so repeating the same JSON gives separate runs with separate
            // report keys.
            String uuid = CosSigUtil.getUUID();
            if(localTaskParam.taskType == LocalTaskType.TASK) {
                LocalTaskGeneralExecutor localTaskGeneralExecutor = new LocalTaskGeneralExecutor(localTaskParam, uuid, vmpCallback);
                localTaskResult = localTaskGeneralExecutor.executeTask();
            }
            else if (localTaskParam.taskType == LocalTaskType.MONITOR) {
                LocalTaskMonitorExecutor localTaskMonitorExecutor = new LocalTaskMonitorExecutor(localTaskParam, uuid, vmpCallback);
                localTaskResult = localTaskMonitorExecutor.executeTask();
            }
            else {
                // If taskType is null, both comparisons above are false and getType() throws. The
                // catch then turns that into FAILED instead of ERROR_PARAM_TASK_INVALID.
                String errorDesc = "check local task data type error! type: " + localTaskParam.taskType.getType();
                localTaskResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_TASK_INVALID, errorDesc);
            }
        }
        catch (Throwable e) {
            LogUtil.i(ConfigConsts.LOG_TAG, "call localTask exception");
            localTaskResult = new LocalTaskResult(ErrorCode.FAILED, "call localTask exception");
            e.printStackTrace();
        }
        return localTaskResult;
    }

    private static void reportTaskExecuteResult2Game(LocalTaskResult taskRlt, LocalTaskParam taskParam, String localTaskData, VmpCallback vmpCallback) {
        try {
            LogUtil.i(ConfigConsts.LOG_TAG, String.format(Locale.ENGLISH,"call localTask done, errorCode=%s, %s", taskRlt.errorCode.getKey(), taskRlt.errorDesc));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", taskRlt.errorCode.getKey());
            jsonObject.put("msg", taskRlt.errorDesc);
            jsonObject.put("param", localTaskData);
            jsonObject.put("cmd", taskParam.taskCMD);
            jsonObject.put("type", taskParam.taskType);
            jsonObject.put("data", new JSONObject());

            JSONObject respJson = new JSONObject();
            // The inner object is stored as a JSON string, so the game sees an escaped string
            // under localTaskApi. LocalDns, by contrast, nests an object there.
            respJson.put("localTaskApi", jsonObject.toString());
            // vmpCallback is not null-checked. A null callback throws here and is only logged by
            // the catch below.
            vmpCallback.notifySystemInfo(respJson.toString());
        } catch (Throwable t) {
            Log.e(ConfigConsts.LOG_TAG, "make report data for game exception!");
            t.printStackTrace();
        }
    }

    public static void start2Execute(String localTaskData, VmpCallback vmpCallback) {
        LocalTaskParam localTaskParam = new LocalTaskParam();
        // On a parse failure the partly filled param is still passed on, so the error message may
        // show null cmd and type.
        if (!localTaskParam.parseJson(localTaskData)) {
            LocalTaskResult localTaskRlt = new LocalTaskResult(ErrorCode.ERROR_PARAM_TASK_INVALID, "parse local task data to json error!");
            reportTaskExecuteResult2Game(localTaskRlt, localTaskParam, localTaskData, vmpCallback);
            return;
        }

        LocalTaskResult taskRlt = executeTypeTask(localTaskParam, vmpCallback);
        // SUCCESS only means the task was accepted or queued, so nothing is sent to the game here.
        if (taskRlt.errorCode != ErrorCode.SUCCESS) {
            reportTaskExecuteResult2Game(taskRlt, localTaskParam, localTaskData, vmpCallback);
        }
    }

}
