/*
 * Asks a server for the DNS result tied to the random hostname stored on the TransceiverManager
 * singleton, and saves a non-empty answer in its localDns4 field. Before that, it may refresh
 * localIp6 from a getip endpoint on the v6 host; that step never changes the task's outcome.
 * randomUrl must already be set, which checkParamValid checks and AutoInitTask.prepareAutoDns
 * provides. The outcome is DONE on a non-empty answer, REDO on a null or empty one, and FAILED on
 * any exception.
 */
package com.belmeno.tgpatask.transceivertool.command.autotask;

import android.util.Base64;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;

public class AutoDnsTask extends TNetCommandTask {

    /**
     * The caller's entries are copied into a new data map, so later changes to the caller's map do
     * not reach this task; result starts with only taskScene.
     */
    public AutoDnsTask(String name, long taskID, String type, HashMap<String, String> map, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        HashMap<String, String> dataMap = new HashMap<>();
        this.data = dataMap;
        dataMap.putAll(map);
        HashMap<String, String> resultMap = new HashMap<>();
        this.result = resultMap;
        resultMap.put("taskScene", taskScene);
    }

    @Override
    public boolean checkParamValid() {
        // executeTask calls getBytes on randomUrl, so running with it unset would throw and end as
        // FAILED.
        return TransceiverManager.getInstance().randomUrl != null;
    }

    @Override
    public void executeTask() {
        LogUtil.i(this.tag, "[AutoDnsTask.executeTask] Begin! ");
        try {
            HttpUtil httpUtil = new HttpUtil();
            // The same 3000 ms connect and read limits apply to both requests below.
            httpUtil.setmConnectTimeout(3000);
            httpUtil.setmReadTimeout(3000);

            // The v6 refresh runs only when netprottype contains "6" and a localIp6 longer than 3
            // characters is already known.
            if (TransceiverManager.getInstance().netprottype.contains("6") && null != TransceiverManager.getInstance().localIp6 && TransceiverManager.getInstance().localIp6.length() > 3) {
                LogUtil.i(this.tag, "begin get v6ip http request:");
                String v6Url = "https://" + TransceiverManager.getInstance().getBaseConfig().getV6Host() + "/enq/getip";
                String getipResp = httpUtil.get(v6Url);
                LogUtil.i(this.tag, "getip response:" + getipResp);
                // Only a response containing ':' replaces localIp6; anything else leaves the
                // previous value in place.
                if (getipResp != null && getipResp.contains(":")) {
                    TransceiverManager.getInstance().localIp6 = getipResp;
                }
            }

            String autohost = TransceiverManager.getInstance().randomUrl;
            // NO_WRAP keeps the encoded hostname on one line, so it fits into a single query
            // parameter.
            autohost = Base64.encodeToString(autohost.getBytes(), Base64.NO_WRAP);
            String ldnsurl = "https://" + TransceiverManager.getInstance().getBaseConfig().getHost() + "/enq/probe_redis?domain=" + autohost;
            LogUtil.i(this.tag, "autodns url :" + ldnsurl);
            // A fixed 2-second pause comes before the probe; an interrupt here throws, and the
            // catch below turns it into FAILED.
            Thread.sleep(2000);

            String probeRedisResp = httpUtil.get(ldnsurl);
            if (probeRedisResp != null && probeRedisResp.length() > 0) {
                LogUtil.i(this.tag, "dns response:" + probeRedisResp);
                TransceiverManager.getInstance().localDns4 = probeRedisResp;
                this.status = TaskStatus.DONE.getKey();
                this.errorCode = ErrorCode.SUCCESS.getKey();
            } else {
                LogUtil.e(this.tag, "Fail: autodns result is null");
                this.status = TaskStatus.REDO.getKey();
                this.errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
            }
        } catch (Exception e) {
            LogUtil.e(this.tag, "Fail:" + e.toString());
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
        } finally {
            LogUtil.i(this.tag, "Success:" + TransceiverManager.getInstance().localDns4);
        }
    }
}
