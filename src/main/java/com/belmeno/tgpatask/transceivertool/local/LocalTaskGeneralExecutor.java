/*
 * Runs ordinary (non-monitor) local tasks by command. TAPD commands go through one gate and are
 * not reported to the cloud. All other commands must pass the master switch and the
 * enabled-function list, then are handed to the matching task class. That class's return code is
 * wrapped in a LocalTaskResult and reported.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.Locale;

public class LocalTaskGeneralExecutor extends LocalTaskBaseExecutor{

    public LocalTaskGeneralExecutor( LocalTaskParam localParam, String uuid, VmpCallback vmpCallback )
    {
        super( localParam, uuid, vmpCallback );
    }

    /**
     * Both gates return before reportTaskExecuteResult2Cloud, so a disabled function reaches only
     * the game, through the factory's failure path.
     */
    public LocalTaskResult executeLocalTask( LocalTaskCMD taskCMD ) {
        // 本地任务功能总开关
        if( !TransceiverManager.getInstance().getControlConfig().getLocalTaskAvailable() ) {
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "localTaskApi config func is closed!");
        }

        // 检查指令是否在已开放的功能列表中
        if (!TransceiverManager.getInstance().getControlConfig().getLocalTaskFuncList().contains(taskCMD.getCMD())) {
            String errorDesc = "localTaskApi " + taskCMD.getCMD() + " 功能未打开 , all fuc: " + TransceiverManager.getInstance().getControlConfig().getLocalTaskFuncList().toString();
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, errorDesc);
        }

        int invokeCode;
        // invokeCode is whatever the task's entry method returns. For asynchronous tasks such as
        // LocalDns that covers only the check and queueing, not the final outcome.
        switch (taskCMD) {
            case LOG:
                invokeCode = new UploadFile().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case DNS:
                invokeCode = new LocalDns().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case COUTOMEPIPE:
                invokeCode = new CustomPipe().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case UDP:
                invokeCode = new UdpDetect().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case PING:
            // PING and ICMP share one implementation.
            case ICMP:
                invokeCode = new IcmpDetect().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case QOS: {
                String action = mLocalParam.action;
                // compareToIgnoreCase(...) == 0 matches any case, so "Start" and "START" both
                // start. A null action throws, and the factory turns that into FAILED.
                if (action.compareToIgnoreCase("start") == 0) {
                    invokeCode = QosService.getInstance().startQosApp(mLocalParam);
                }
                else if (action.compareToIgnoreCase("stop") == 0) {
                    invokeCode = QosService.getInstance().stopQosApp(mLocalParam);
                }
                else {
                    invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
            }
            break;
            default:
                invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                break;
        }

        // The int code is mapped back to an enum for the result. A code of 0, for example, gives
        // the message "invokeCode is 0".
        LocalTaskResult rlt = new LocalTaskResult(ErrorCode.getByCode(invokeCode), String.format(Locale.ENGLISH,"invokeCode is %d", invokeCode));
        reportTaskExecuteResult2Cloud( rlt );
        return rlt;

    }


    /**
     * Gated only by the TAPD switch, with no function-list check. It returns without a cloud
     * report.
     */
    public LocalTaskResult executeTapdTask(LocalTaskCMD taskCMD ) {
        if( !TransceiverManager.getInstance().getControlConfig().getLocalTapdAvailable() ) {
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "localTapdApi config func is closed!");
        }

        int invokeCode;
        switch (taskCMD) {
            case TAPD:
                invokeCode = new UploadTapdFile().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case TAPDTEMP:
                invokeCode = new QueryTapdTemp().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case TAPDOPTION:
                invokeCode = new QueryTapdOption().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            default:
                invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                break;
        }

        LocalTaskResult rlt = new LocalTaskResult(ErrorCode.getByCode(invokeCode), String.format(Locale.ENGLISH,"invokeCode is %d", invokeCode));
        return rlt;
    }


    @Override
    public LocalTaskResult executeTask() {
        LocalTaskCMD taskCMD = mLocalParam.taskCMD;
        // The three TAPD commands are routed before the general gates, so they never need the
        // local-task switch or list.
        if (taskCMD == LocalTaskCMD.TAPD || taskCMD == LocalTaskCMD.TAPDOPTION || taskCMD == LocalTaskCMD.TAPDTEMP) {
            return executeTapdTask(taskCMD);
        }
        else {
            return executeLocalTask(taskCMD);
        }
    }
}
