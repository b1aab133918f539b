/*
 * Starts or stops long-running network monitors. It checks the monitor master switch and the
 * enabled-monitor list, then uses the command to pick a singleton monitor. The action string picks
 * start or stop. The resulting code is reported to the cloud and returned to the factory.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.Locale;

public class LocalTaskMonitorExecutor extends LocalTaskBaseExecutor {

    public LocalTaskMonitorExecutor(LocalTaskParam localParam, String uuid, VmpCallback vmpCallback)
    {
        super(localParam, uuid, vmpCallback);
    }


    @Override
    public LocalTaskResult executeTask() {

        // 本地监控功能总开关
        if( !TransceiverManager.getInstance().getControlConfig().getLocalMonitorAvailable() ) {
            LogUtil.i(ConfigConsts.LOG_TAG, "localMonitorApi 功能未打开");
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "config func is closed");
        }

        LocalTaskCMD taskCMD = mLocalParam.taskCMD;
        // This is a separate list from the one LocalTaskGeneralExecutor checks, so a command can
        // be enabled as a task but not as a monitor.
        if(!TransceiverManager.getInstance().getControlConfig().getLocalMonitorFuncList().contains(taskCMD.getCMD())){
            LogUtil.i(ConfigConsts.LOG_TAG, "localMonitorApi " + taskCMD.getCMD() + " 功能未打开");
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "config is ok, but this func is closed");
        }

        int invokeCode;
        switch (taskCMD)
        {
            case PING:
            case ICMP:  {
                String action = mLocalParam.action;
                // Start receives the callback so the monitor can push results to the game itself.
                // Because the monitors are singletons, a second start goes to the same instance.
                if (action.compareToIgnoreCase("start") == 0) {
                    invokeCode = NetLatencyMonitor.getInstance().start( mLocalParam, mVmpCallback );
                }
                else if (action.compareToIgnoreCase("stop") == 0) {
                    NetLatencyMonitor.getInstance().stop();
                    // stop() returns nothing here, so 0 is used whatever it did.
                    invokeCode = 0;
                }
                else {
                    // An action other than start or stop, such as "pause", gives
                    // ERROR_PARAM_TASK_INVALID. A null action throws instead.
                    invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
            }break;
            case UDP: {
                String action = mLocalParam.action;
                if (action.compareToIgnoreCase("start") == 0) {
                    invokeCode = UdpMonitor.getInstance().start( mLocalParam, mVmpCallback );
                }
                else if (action.compareToIgnoreCase("stop") == 0) {
                    UdpMonitor.getInstance().stop();
                    invokeCode = 0;
                }
                else {
                    invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
            }break;
            default:{
                invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }break;
        }

        // Unlike the early returns above, every dispatch that reaches this point is reported to
        // the cloud, including unknown actions and commands.
        LocalTaskResult rlt = new LocalTaskResult(ErrorCode.getByCode(invokeCode), String.format(Locale.ENGLISH, "invokeCode is %d", invokeCode));

        reportTaskExecuteResult2Cloud(rlt);
        return rlt;

    }

}
