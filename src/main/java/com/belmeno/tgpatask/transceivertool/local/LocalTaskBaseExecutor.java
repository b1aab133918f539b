/*
 * Base for executors that carry one parsed local task, its uuid and the game callback. executeTask
 * is meant to be overridden; the default does nothing and reports success.
 * reportTaskExecuteResult2Cloud sends the outcome of dispatching a task, not of running it.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

public class LocalTaskBaseExecutor {

    protected LocalTaskParam mLocalParam;
    protected String mUuid;
    protected VmpCallback mVmpCallback;

    public  LocalTaskBaseExecutor( LocalTaskParam localParam, String uuid, VmpCallback vmpCallback ) {
        mLocalParam = localParam;
        mUuid = uuid;
        mVmpCallback = vmpCallback;
    }

    /**
     * Returns SUCCESS without running anything, so a subclass that forgets to override this always
     * looks successful.
     */
    public LocalTaskResult executeTask() {
        return new LocalTaskResult( ErrorCode.SUCCESS, "execute success!" );
    }

    public void reportTaskExecuteResult2Cloud(LocalTaskResult rlt) {
        LogUtil.i(ConfigConsts.LOG_TAG, String.format(Locale.ENGLISH, "call localTask done, errorCode=%s, %s", rlt.errorCode.getKey(), rlt.errorDesc));
        HashMap<String, String> reportData = new HashMap<>();
        reportData.put("type", mLocalParam.type);
        reportData.put("cmd", mLocalParam.cmd);
        reportData.put("name", mLocalParam.name);
        reportData.put("action", mLocalParam.action);
        reportData.put("param", mLocalParam.data);
        reportData.put("taskUuid", mUuid);
        // Only the dispatch code is filled in. The execution fields stay blank because task
        // classes such as LocalDns send their own report with executeCode, executeTime and
        // executeResult.
        reportData.put("invokeCode", rlt.errorCode.getKeyStr());
        reportData.put("executeCode", "");
        reportData.put("executeTime", "");
        reportData.put("executeResult", "");

        ReportBase.report("localTaskApi", reportData);
    }

}
