package com.belmeno.tgpatask.transceivertool.command;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;

import java.util.HashMap;

/**
 * A command task queued on TransceiverManager's worker. Each visit of the worker runs checkState,
 * checkExecuteNum and checkPramaResult, then executeTask, then reportResult. A task that fails a
 * check, runs out of attempts, or comes back from executeTask without a verdict ends FAILED, so the
 * worker does not pick it again; REDO tasks get up to MAX_EXECUTE_NUM attempts.
 */
public abstract class TNetCommandTask {
    private static final int MAX_EXECUTE_NUM = 3;

    public String name;
    public long taskID;
    public String type;
    public String taskScene;
    public HashMap<String, String> data;
    public HashMap<String, String> result;
    public int status = TaskStatus.TODO.getKey();
    public int errorCode = ErrorCode.SUCCESS.getKey();
    protected String tag = ConfigConsts.LOG_TAG;
    private int executeNum = 0;

    public abstract boolean checkParamValid();

    public abstract void executeTask();

    /** A pending task is taken up: it becomes DOING until executeTask gives it a verdict. */
    public boolean checkState() {
        if (status == TaskStatus.TODO.getKey() || status == TaskStatus.DOING.getKey()
                || status == TaskStatus.REDO.getKey()) {
            status = TaskStatus.DOING.getKey();
            return true;
        }
        return false;
    }

    public boolean checkExecuteNum() {
        if (executeNum >= MAX_EXECUTE_NUM) {
            status = TaskStatus.FAILED.getKey();
            return false;
        }
        executeNum++;
        return true;
    }

    public boolean checkPramaResult() {
        if (checkParamValid()) {
            return true;
        }
        status = TaskStatus.FAILED.getKey();
        errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        return false;
    }

    /** The task data as it may be logged: without the upload auth codes and sensitive info. */
    protected HashMap<String, String> dataForLog() {
        HashMap<String, String> logData = new HashMap<>(data);
        logData.remove("authCode");
        logData.remove("authCodes");
        logData.remove("sensitiveInfo");
        return logData;
    }

    /** Sends the result map as event `type`, with the current status and error code. */
    public void reportResult() {
        if (status == TaskStatus.DOING.getKey()) {
            status = TaskStatus.FAILED.getKey();
        }
        HashMap<String, String> report = new HashMap<>(result);
        report.put("event_code", String.valueOf(errorCode));
        report.put("task_status", String.valueOf(status));
        ReportBase.report(type, report);
    }
}
