/*
 * Gets the list of work for this run and queues it. It first makes sure a random hostname exists,
 * resolving it and queuing an AutoDnsTask when that succeeds. It then either replays cached task
 * configs, which happens only while lastQueryTaskCloudTime is 0, or posts a TaskReq to
 * probe_server and parses the TaskConfig reply. From that reply it records the ip, queues the
 * sub-tasks and caches them. addTaskList maps each config name to a task class and queues at most
 * ten. Finally it fills result with counts, timings and codes, then stamps lastQueryTaskCloudTime,
 * so later runs always query the cloud.
 */
package com.belmeno.tgpatask.transceivertool.command.autotask;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.BoceTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.HttpBoceTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.PingTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.TracertTask;
import com.belmeno.tgpatask.transceivertool.command.pipeline.SignalPipeTask;
import com.belmeno.tgpatask.transceivertool.command.syslog.SysLogTask;
import com.belmeno.tgpatask.transceivertool.command.transferfile.TransferFileTask;
import com.belmeno.tgpatask.transceivertool.command.transferfile.TransferFileV2Task;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.json.TaskConfig;
import com.belmeno.tgpatask.transceivertool.json.TaskConfigSub;
import com.belmeno.tgpatask.transceivertool.json.TaskReq;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AutoInitTask extends TNetCommandTask {
    /**
     * Stays "-1" unless a POST returns; it is reported as http_code.
     */
    private String httpCode;
    /**
     * Comma-joined IDs of the tasks handled in this run, always starting with a comma, e.g.
     * ",5,7".
     */
    private String taskIdList;

    public AutoInitTask(String name, long taskID, String type, HashMap<String, String> map, String taskScene) {
        this.httpCode = "-1";
        this.taskIdList = "";
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        HashMap<String, String> dataMap = new HashMap<>();
        this.data = dataMap;
        dataMap.putAll(map);
        HashMap<String, String> resultMap = new HashMap<>();
        this.result = resultMap;
        // response_code is preset to empty, so the key exists even when no cloud reply gets parsed
        // (cache path or failure).
        resultMap.put("response_code", "");
        this.result.put("taskScene", taskScene);
    }

    private void addTaskList(List<TaskConfigSub> list) {
        // Only the first min(size, 10) configs are handled; with 12 configs, entries 0 to 9 are
        // queued and the last two are dropped.
        Iterator<TaskConfigSub> it = list.subList(0, Math.min(list.size(), 10)).iterator();
        while (it.hasNext()) {
            TaskConfigSub next = it.next();
            // The ID is appended before the name is matched, so unsupported names still appear in
            // task_list; with an empty list and IDs 5 then 7 this yields ",5,7".
            this.taskIdList = String.format(Locale.ENGLISH, "%s,%d", this.taskIdList, Long.valueOf(next.taskID));
            // Names match case-insensitively, so "PING" and "ping" both create a PingTask.
            if (next.name.compareToIgnoreCase("ping") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new PingTask(next.name, next.taskID, "ping", next.msg, this.taskScene));
            } else if (next.name.compareToIgnoreCase("boce") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new BoceTask(next.name, next.taskID, "boce", next.msg, this.taskScene));
            } else if (next.name.compareToIgnoreCase("httpboce") == 0) {
                TransceiverManager transceiverManager = TransceiverManager.getInstance();
                HttpBoceTask httpBoceTask = new HttpBoceTask(next.name, next.taskID, "httpboce", next.msg, this.taskScene);
                transceiverManager.addTaskList(-1, httpBoceTask);
            } else if (next.name.compareToIgnoreCase("tracert") == 0) {
                TransceiverManager transceiverManager = TransceiverManager.getInstance();
                TracertTask tracertTask = new TracertTask(next.name, next.taskID, "tracert", next.msg, this.taskScene);
                transceiverManager.addTaskList(-1, tracertTask);
            } else if (next.name.compareToIgnoreCase("syslog") == 0) {
                TransceiverManager transceiverManager = TransceiverManager.getInstance();
                SysLogTask sysLogTask = new SysLogTask(next.name, next.taskID, "syslog", next.msg, this.taskScene);
                transceiverManager.addTaskList(-1, sysLogTask);
            } else if (next.name.compareToIgnoreCase("log") == 0) {
                TransceiverManager transceiverManager = TransceiverManager.getInstance();
                TransferFileTask transferFileTask = new TransferFileTask(next.name, next.taskID, "log", next.msg, this.taskScene);
                transceiverManager.addTaskList(-1, transferFileTask);
            } else if (next.name.compareToIgnoreCase("log_v2") == 0) {
                TransceiverManager transceiverManager = TransceiverManager.getInstance();
                // log_v2 configs get TransferFileV2Task but are queued with type "log", the same
                // type string as plain "log" configs.
                TransferFileV2Task transferFileV2Task = new TransferFileV2Task(next.name, next.taskID, "log", next.msg, this.taskScene);
                transceiverManager.addTaskList(-1, transferFileV2Task);
            } else if (next.name.compareToIgnoreCase("signal") == 0) {
                TransceiverManager transceiverManager = TransceiverManager.getInstance();
                SignalPipeTask signalPipeTask = new SignalPipeTask(next.name, next.taskID, "signal", next.msg, this.taskScene);
                transceiverManager.addTaskList(-1, signalPipeTask);
            } else {
                LogUtil.i(this.tag, "unsupport task type " + next.name);
            }
        }
    }

    /**
     * Returns the milliseconds spent resolving the random hostname. It returns 0 when the ldns
     * switch is off, when randomUrl is already set, or when localDns4 (longer than 1 character) is
     * already known.
     */
    private long prepareAutoDns() {
        if (!TransceiverManager.getInstance().getBaseConfig().getLdnsSwitch()) {
            LogUtil.i(this.tag, "ldns has been close by baseConfig");
            return 0L;
        } else if (TransceiverManager.getInstance().randomUrl != null) {
            return 0L;
        } else {
            // randomUrl is assigned before the localDns4 check, so later runs stop at the previous
            // branch and never resolve again.
            TransceiverManager.getInstance().randomUrl = CosSigUtil.getUUID() + "." + TransceiverManager.getInstance().getBaseConfig().getLdnsDomain();
            if (TransceiverManager.getInstance().localDns4 != null && TransceiverManager.getInstance().localDns4.length() > 1) {
                return 0L;
            }
            LogUtil.i(this.tag, "randomUrl = " + TransceiverManager.getInstance().randomUrl);
            long currentTimeMillis = System.currentTimeMillis();
            try {
                // AutoDnsTask is queued only when getByName returns without throwing; on a failed
                // lookup no DNS task is queued, and randomUrl stays set.
                LogUtil.i(this.tag, InetAddress.getByName(TransceiverManager.getInstance().randomUrl).toString());
                TransceiverManager.getInstance().addTaskList(-1, new AutoDnsTask("dns", 1L, "dns", new HashMap<>(), this.taskScene));
            } catch (Exception e) {
                LogUtil.i(this.tag, "InetAddress.getByName timeout");
            }
            // The elapsed time counts failed lookups too; a 1500 ms lookup returns 1500, which
            // becomes ldns_time.
            long costTime = System.currentTimeMillis() - currentTimeMillis;
            LogUtil.i(this.tag, String.format(Locale.ENGLISH, "getByName cost time is %d", Long.valueOf(costTime)));
            return costTime;
        }
    }

    /**
     * Returns the number of parsed configs, or -1 with errorCode set: ERROR_HTTP_RESP_NULL for a
     * missing body, ERROR_DATA_INIT_PARSE for any exception. The count covers the full list, not
     * just the ten queued.
     */
    private int queryTaskFromCloud(String url, String postParam) {
        TaskConfig taskConfig = new TaskConfig();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(3000);
        httpUtil.setmReadTimeout(3000);
        try {
            HashMap<String, String> postWithCode = httpUtil.postWithCode(url, postParam);
            String respData = postWithCode.get("respData");
            // httpCode is stored before the null check, so it is reported even when the body is
            // missing.
            this.httpCode = postWithCode.get("httpCode");
            LogUtil.i(this.tag, "cloudconfig response:" + respData);
            if (respData == null) {
                this.errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                return -1;
            }
            taskConfig.parseJson(new JSONObject(respData));
            this.result.put("response_code", String.valueOf(taskConfig.code));
            TransceiverManager.getInstance().localIp4 = taskConfig.ip;
            addTaskList(taskConfig.task);
            // Every config is cached under its task ID string, including those past the tenth and
            // those with unsupported names.
            for (TaskConfigSub taskConfigSub : taskConfig.task) {
                TaskCacheManager.getInstance().addTaskCache(String.valueOf(taskConfigSub.taskID), taskConfigSub);
            }
        } catch (Exception e) {
            LogUtil.e(this.tag, "Parse Remote response Fail!");
            e.printStackTrace();
            this.errorCode = ErrorCode.ERROR_DATA_INIT_PARSE.getKey();
            return -1;
        }
        return taskConfig.task.size();
    }

    @Override
    public boolean checkParamValid() {
        return true;
    }

    @Override
    public void executeTask() {
        // Per-run state is reset, so a re-executed instance does not carry over an earlier
        // httpCode or ID list.
        this.httpCode = "-1";
        this.taskIdList = "";
        long currentTimeMillis = System.currentTimeMillis();
        LogUtil.i(this.tag, "TaskId=" + this.taskID + " Begin: msg=" + this.data.toString() + ",startTimeStamp=" + currentTimeMillis);
        // prepareAutoDns runs first, and its time is later subtracted to get http_time.
        long prepareAutoDns = prepareAutoDns();
        LogUtil.v(this.tag, String.valueOf(prepareAutoDns));
        ArrayList<TaskConfigSub> allTask = TaskCacheManager.getInstance().getAllTask();
        int taskNum;
        // Cached tasks are only used before the first cloud query
        if (allTask != null && allTask.size() > 0 && TransceiverManager.getInstance().lastQueryTaskCloudTime == 0) {
            // The cache path sends no request, so httpCode stays "-1" and response_code stays
            // empty; task_num is the full cache size even if only ten get queued.
            taskNum = allTask.size();
            addTaskList(allTask);
            this.status = TaskStatus.DONE.getKey();
            this.errorCode = ErrorCode.SUCCESS.getKey();
        } else {
            TaskReq taskReq = new TaskReq(this.taskScene);
            String url = "https://" + TransceiverManager.getInstance().getBaseConfig().getHost() + "/enq/probe_server";
            String generatePostParam = taskReq.generatePostParam();
            // If the request body cannot be built, the task is FAILED with task_num 0, and no
            // request is sent.
            if (generatePostParam == null) {
                LogUtil.e(this.tag, "Taskid=" + this.taskID + " Failed,generate request info failed ");
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                taskNum = 0;
            } else {
                LogUtil.i(this.tag, "Taskid=" + this.taskID + "  request_info:" + generatePostParam + " ");
                taskNum = queryTaskFromCloud(url, generatePostParam);
                if (taskNum != -1) {
                    this.status = TaskStatus.DONE.getKey();
                    this.errorCode = ErrorCode.SUCCESS.getKey();
                } else if (this.errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                    this.status = TaskStatus.REDO.getKey();
                    LogUtil.e(this.tag, "Taskid=" + this.taskID + " Failed,response info is null ");
                } else {
                    this.status = TaskStatus.FAILED.getKey();
                    LogUtil.e(this.tag, "Taskid=" + this.taskID + " Failed,parse response info failed ");
                }
            }
        }
        long costTime = System.currentTimeMillis() - currentTimeMillis;
        LogUtil.i(this.tag, "process done,cost " + costTime + "ms,errorCode=" + this.errorCode);
        this.result.put("task_num", String.valueOf(taskNum));
        this.result.put("ldns_time", String.valueOf(prepareAutoDns));
        // http_time is total time minus DNS time; a total of 2300 ms with ldns_time 1500 gives
        // 800.
        this.result.put("http_time", String.valueOf(costTime - prepareAutoDns));
        this.result.put("event_code", String.valueOf(this.errorCode));
        this.result.put("event_total_time", String.valueOf(costTime));
        this.result.put("http_code", this.httpCode);
        this.result.put("task_list", this.taskIdList);
        // The time is stamped on every outcome, failures included, so any later execution skips
        // the cache path.
        TransceiverManager.getInstance().lastQueryTaskCloudTime = System.currentTimeMillis();
    }
}
