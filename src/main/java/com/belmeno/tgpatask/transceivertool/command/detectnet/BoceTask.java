/*
 * Runs a network probe: it checks and corrects the task parameters, resolves the host through
 * local DNS to one IPv4 and one IPv6 address, then sends a run of TCP or UDP packets to that
 * address and port and writes counts and timings into the result map. executeTask reads the
 * private fields that checkParamValid fills (method, host, port, count, timeout, interval,
 * content, v4v6, sensitiveInfo), so validation has to run first. When v4v6 is "all" and both
 * families resolve, the task queues a copy of itself limited to "v6" and probes IPv4 itself, so
 * each family is reported as its own result.
 */
package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.LogAndStringUtil;

/**
 1.根据v4，v6的参数是否设置，IP地址是否带有v6的地址来确定是否要执行两次任务
 2.在返回结果中增加一个字段fixedParam，表示任务参数是否被修改过
 **/
public class BoceTask extends TNetCommandTask {

    /**
     * Set to true when shouldDevideV6Task has queued a separate IPv6 copy of this task.
     */
    private boolean hasDevided = false;
    private String methodParam = "";
    private String hostParam = "";
    private String contentParam = "";
    private String v4v6Param = "";
    private String sensitiveInfoParam = "";
    private int portParam = 0;
    private int countParam = 0;
    private int timeoutParam = 0;
    private int intervalParam = 0;
    /**
     * Both stay null until checkIpByLocalDns finds an address of that family; a null family is
     * never probed.
     */
    private String ipv4Param = null;
    private String ipv6Param = null;

    /**
     * The parameters are copied into a new map, so the corrections checkParamValid writes back do
     * not touch the caller's map.
     */
    public BoceTask(String _name, long _taskID, String _type, HashMap<String, String> _data, String _taskScene) {
        super();
        name = _name;
        taskScene = _taskScene;
        taskID = _taskID;
        type = _type;
        data = new HashMap<>();
        data.putAll(_data);

        // Every reported key is preset to an empty string, so the result always has the same keys
        // even when the task stops early.
        result = new HashMap<>();

        result.put("taskScene", _taskScene);
        result.put("taskid", String.valueOf(_taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", _name);

        result.put("client_type", "");
        result.put("client_iptype", "");//内网IP类型:4,6
        result.put("client_addr", "");//客户端内网IP

        result.put("server_addr", ""); //服务器IP

        result.put("local_dns", "");//本地DNS的IP地址

        result.put("domain", ""); //域名

        result.put("protocol", ""); //探测方式

        result.put("port", "");

        result.put("network_type", "");

        //TCP、UDP的结果
        result.put("send_pkg", "");//发送探测包的数量
        result.put("rece_pkg", "");//接收探测包的数量
        result.put("send_pkg_total_time", "");//发送探测包总耗时
        result.put("rece_pkg_total_time", "");//接收探测包总耗时
        result.put("send_pkg_avg_time", "");//发送探测包平均耗时
        result.put("rece_pkg_avg_time", "");//接收探测包平均耗时

        //dns的解析结果
        result.put("dns_resolve_time", "");//dns解析的耗时

        result.put("connect_time", "");

        //error_code
        result.put("event_code", "");

        result.put("event_total_time","");
    }

    /**
     * Keeps only the first address of each family in the order the DNS list returns; for a list of
     * v4 a, v6 b, v4 c the picks are a and b. An entry that InetAddress.getByName cannot parse
     * throws UnknownHostException, which executeTask catches and turns into a failed task.
     */
    public void checkIpByLocalDns() throws UnknownHostException {
        // 通过本地DNS解析来选择
        // 通过本地DNS解析校验IP
        ArrayList<String> V4V6IPList = NetUtil.getIPByLocalDns(hostParam);
        // 1.在ipv4和ipv6中分别选直接选择一个ip进行探测，无需重复探测
        String tmpsettedIp4 = null;
        String tmpsettedIp6 = null;
        for (int i = 0; i < V4V6IPList.size(); i++) {
            if (InetAddress.getByName(V4V6IPList.get(i)) instanceof Inet6Address) {
                if (tmpsettedIp6 == null) {
                    tmpsettedIp6 = V4V6IPList.get(i);
                }
            }
            //4,6地址都可能有多个
            else if (InetAddress.getByName(V4V6IPList.get(i)) instanceof Inet4Address) {
                if (tmpsettedIp4 == null) {
                    tmpsettedIp4 = V4V6IPList.get(i);
                }
            }
        }
        // A family with no address leaves the field as it was, which is null on a fresh task.
        if (tmpsettedIp4 != null) {
            //不存在的情况下，不自动校准更换
            ipv4Param = tmpsettedIp4;
        } else {
            LogUtil.w(tag, "this device is not support ip v4!");
        }
        if (tmpsettedIp6 != null) {
            //不存在的情况下，不自动校准更换
            ipv6Param = tmpsettedIp6;
        } else {
            LogUtil.w(tag, "this device is not support ip v6!");
        }
    }

    /**
     * Returns false only when type is missing, method is not exactly three characters, host is
     * empty, or port is missing, non-numeric or outside 1..65535. Every other parameter is
     * corrected in place, and the corrections are recorded in fixedParam.
     */
    @Override
    public boolean checkParamValid() {
        // 参数校验
        //data有type、host、port、method四个参数，其中后三个必传
        // type 任务类型
        //method  测试方式，必传只可能tcp，udp

        if (data == null) {
            return false;
        }
        if (!data.containsKey("type")) {
            return false;
        }

        if (!data.containsKey("method")) {
            return false;
        }
        // Only the length is checked here, so any three-letter value passes; reallyExecuteTask
        // later rejects anything other than TCP or UDP with ERROR_PARAM_TASK_INVALID.
        if (data.get("method") == null || data.get("method").length() != 3) {
            return false;
        }
        methodParam = data.get("method");

        if (!data.containsKey("host")) {
            return false;
        }

        if (data.get("host") == null || data.get("host").length() < 1) {
            return false;
        }
        hostParam = data.get("host");

        try {
            // A missing port makes parseInt throw NumberFormatException, which is caught below and
            // rejects the task.
            String portInfo = data.get("port");
            int p = Integer.parseInt(portInfo);
            if (p > 65535 || p < 1) {
                return false;
            } else {
                portParam = p;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // 记录被修正过的参数
        StringBuilder sb = new StringBuilder();
        try {
            // A missing, non-numeric or out-of-range count falls back to 3; for example "250"
            // becomes 3 and adds "count:3".
            int ncount = Integer.parseInt(data.get("count"));
            if (ncount > 100 || ncount < 1) {
                this.data.put("count", String.valueOf(3));
                sb.append("count:3");
                ncount = 3;
            }
            countParam = ncount;
        } catch (Exception exception) {
            this.data.put("count", String.valueOf(3));
            sb.append("count:3");
            countParam = 3;
        }

        // The timeout defaults to 1500 when it is absent or unparsable, is raised to 10 when below
        // 10, and goes back to 1500 (not 30000) when above 30000. The finally block always appends
        // it, so with default count, timeout and interval fixedParam reads
        // "count:3timeout:1500interval:10".
        int outTime = 1500;
        int interval = 10;
        try {

            if (data.containsKey("timeout")) {
                outTime = Integer.parseInt(data.get("timeout"));
                if (outTime < 10) {
                    outTime = 10;
                } else if (outTime > 30000) {
                    outTime = 1500;
                } else {
                    outTime = Integer.parseInt(data.get("timeout"));
                }
            }


        } catch (Exception e) {
            LogUtil.e(tag, "parse timeout param exception!");
        } finally {
            timeoutParam = outTime;
            this.data.put("timeout", String.valueOf(outTime));
            sb.append("timeout:");
            sb.append(outTime);
        }

        try {

            if (data.containsKey("interval")) {
                interval = Integer.parseInt(data.get("interval"));
                // An interval outside 10..30000 resets to 10, which is also the value when none is
                // given.
                if (interval < 10 || interval > 30000) {
                    interval = 10;
                }
            }


        } catch (Exception e) {
            LogUtil.e(tag, "parse interval param exception!");
        } finally {
            intervalParam = interval;
            this.data.put("interval", String.valueOf(interval));
            sb.append("interval:");
            sb.append(interval);
        }

        String contentStr = null;
        if (data.containsKey("content")) {
            contentStr = data.get("content");
        }
        // Absent, empty or longer-than-128 content is replaced by the default payload "boce".
        if (contentStr == null || contentStr.length() > 128 || contentStr.length() < 1) {
            contentStr = "boce";
            data.put("content", "boce");
            sb.append("content:boce");
        }
        contentParam = contentStr;

        // A missing v4v6 defaults to "all"; any other value is stored here and only turned into
        // ERROR_CONFIG_PARAM_INVALID in executeTask.
        v4v6Param = data.get("v4v6");
        if (!data.containsKey("v4v6") || data.get("v4v6") == null) {
            data.put("v4v6", "all");
            v4v6Param = "all";
        }
        sensitiveInfoParam = data.get("sensitiveInfo");
        // The empty default keeps the later sensitiveInfoParam.split(",") from working on null.
        if (!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null) {
            data.put("sensitiveInfo", "");
            sensitiveInfoParam = "";
        }

        result.put("fixedParam", sb.toString());
        return true;
    }

    /**
     * Entry 0 is skipped, and each later entry is read as "send;receive", where a receive of "-1"
     * means no reply. With entries header, "2;5", "3;-1" the result is total 2, rece 1, send total
     * 2.0, receive total 5.0, send avg 1.0 and receive avg 5.0. An empty list gives
     * ERROR_NETSTACK_UNSUPPORT; a list with only the first entry returns SUCCESS and leaves the
     * packet fields empty.
     */
    public ErrorCode checkTCPResult(ArrayList<String> res) {
        if (res.size() < 1) {
            return ErrorCode.ERROR_NETSTACK_UNSUPPORT;
        } else if (res.size() == 1) {
            return ErrorCode.SUCCESS;
        }
        int total = 0;
        float totalTime = 0;
        int rec_pkg = 0;
        float rec_totalTime = 0;
        for (int i = 1; i < res.size(); i++) {
            String sendTime = res.get(i).split(";")[0];
            // An entry without ";" or with a non-numeric time throws here, and the exception
            // reaches executeTask's catch.
            String receTime = res.get(i).split(";")[1];

            total++;
            if (receTime.compareToIgnoreCase("-1") != 0) {
                totalTime = totalTime + Float.parseFloat(sendTime);
                rec_totalTime = rec_totalTime + Float.parseFloat(receTime);
                rec_pkg++;
            }
        }

        result.put("send_pkg", String.valueOf(total));
        result.put("rece_pkg", String.valueOf(rec_pkg));
        result.put("send_pkg_total_time", String.valueOf(totalTime));
        result.put("rece_pkg_total_time", String.valueOf(rec_totalTime));

        if (total > 0) {
            result.put("send_pkg_avg_time", String.valueOf(totalTime / total));
        } else {
            result.put("send_pkg_avg_time", "0");
        }
        if (rec_pkg > 0) {
            result.put("rece_pkg_avg_time", String.valueOf(rec_totalTime / rec_pkg));
        } else {
            result.put("rece_pkg_avg_time", "0");
        }
        return ErrorCode.SUCCESS;
    }

    /**
     * Every entry counts as sent, but only entries with mResult set add their send and receive
     * times. An empty list gives ERROR_NETSTACK_UNSUPPORT. The local variable named data hides the
     * parameter map field inside the loop.
     */
    public ErrorCode checkUDPResult(ArrayList<NetworkData> res) {
        if (res.size() < 1) {
            return ErrorCode.ERROR_NETSTACK_UNSUPPORT;
        }
        int total = 0;
        float totalTime = 0;
        int rec_pkg = 0;
        float rec_totalTime = 0;

        for (int i = 0; i < res.size(); i++) {
            total++;
            NetworkData data = res.get(i);
            if (data.mResult) {
                totalTime = totalTime + (float) data.mSendTime;
                rec_totalTime = rec_totalTime + (float) data.mRecvTime;
                rec_pkg++;
            }
        }

        result.put("send_pkg", String.valueOf(total));
        result.put("rece_pkg", String.valueOf(rec_pkg));
        result.put("send_pkg_total_time", String.valueOf(totalTime));
        result.put("rece_pkg_total_time", String.valueOf(rec_totalTime));

        if (total > 0) {
            result.put("send_pkg_avg_time", String.valueOf(totalTime / total));
        } else {
            result.put("send_pkg_avg_time", "0");
        }
        if (rec_pkg > 0) {
            result.put("rece_pkg_avg_time", String.valueOf(rec_totalTime / rec_pkg));
        } else {
            result.put("rece_pkg_avg_time", "0");
        }
        return ErrorCode.SUCCESS;
    }

    @Override
    public void executeTask() {
        // Start time that both dns_resolve_time and event_total_time are measured from.
        long zeroTaskTime = System.currentTimeMillis();
        
        LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", 
        		taskID, data.toString(), zeroTaskTime));

        try {
            result.put("domain", data.get("host"));
            result.put("protocol", data.get("method"));
            result.put("port", data.get("port"));
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_type", TransceiverManager.getInstance().netprottype);
            // gdpr info
            HashMap<String,String> gdpr = SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(","));
            result.putAll(gdpr);

            //根据控制策略配置来决定是否执行任务
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e(tag, "forbidden task type " + name);
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }

            //进行了白名单的校验
            if (!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(hostParam)) {
                LogUtil.e(tag, String.format("Taskid=%d Failed: checkDetectValidByWhiteList false", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                return;
            }

            //校验DNS，并且使用域名去执行
            checkIpByLocalDns();

            // Measured from the task start, so this also covers the config and whitelist checks,
            // not only the DNS lookup.
            result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - zeroTaskTime));

            // In "all" mode the IPv6 copy is queued before this task runs its own IPv4 probe. If
            // no IPv4 address was found, the IPv6 address is probed here instead; with neither, no
            // probe runs and errorCode keeps its earlier value.
            if (v4v6Param.compareToIgnoreCase("all") == 0) {
                hasDevided = shouldDevideV6Task();
                if (ipv4Param != null) {
                    errorCode = reallyExecuteTask(ipv4Param, false).getKey();
                } else if (ipv6Param != null) {
                    errorCode = reallyExecuteTask(ipv6Param, true).getKey();
                }
            } else if (v4v6Param.compareToIgnoreCase("v6") == 0) {
                if (ipv6Param != null) {
                    errorCode = reallyExecuteTask(ipv6Param, true).getKey();
                }
            } else if (v4v6Param.compareToIgnoreCase("v4") == 0) {
                if (ipv4Param != null) {
                    errorCode = reallyExecuteTask(ipv4Param, false).getKey();
                }
            } else {
                errorCode = ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
            }
            // DONE is set even when no probe ran or the mode was invalid; in those cases errorCode
            // carries the outcome.
            status = TaskStatus.DONE.getKey();

        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", taskID, e.toString()));
        }
        finally {

            LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d End!", taskID));

            long endTimeStamp = LogAndStringUtil.putTimestamp(errorCode, "event_code", result);
            
            // The total time is the timestamp returned by putTimestamp minus the start time, and
            // it is written whether the task succeeded, returned early or threw.
            result.put("event_total_time",String.valueOf(endTimeStamp-zeroTaskTime));
        }
    }

    /**
     * Fills the client address, DNS and IP type fields for the chosen family, then picks the probe
     * by method, ignoring case. Only UDP passes the timeout and interval; the TCP call gets ip,
     * port, count and content.
     */
    public ErrorCode reallyExecuteTask(String ip, boolean isV6) {

        if (isV6) {
            result.put("client_addr", TransceiverManager.getInstance().localIp6);
            result.put("local_dns", TransceiverManager.getInstance().localDns6);
            result.put("client_iptype", "6");
        } else {
            result.put("client_addr", TransceiverManager.getInstance().localIp4);
            result.put("local_dns", TransceiverManager.getInstance().localDns4);
            result.put("client_iptype", "4");
        }
        result.put("server_addr", ip);


        if (methodParam.compareToIgnoreCase("UDP") == 0) {

            ArrayList<NetworkData> udpres = NetUtil.sendUDPClient(ip, portParam, countParam, contentParam, timeoutParam, intervalParam);
            return checkUDPResult(udpres);

        } else if (methodParam.compareToIgnoreCase("TCP") == 0) {

            //大部分上报数据获取顺序是：send1;rece1;send2;rece2;send3;rece3;...
            ArrayList<String> tcpres = NetUtil.sendTCPClient(ip, portParam, countParam, contentParam);
            return checkTCPResult(tcpres);
        }
        return ErrorCode.ERROR_PARAM_TASK_INVALID;
    }

    //判断是否需要拆分v6的任务，如果设置了ipv6的服务端IP地址，则默认本地也支持ipv6
    public boolean shouldDevideV6Task() {

        // A split happens only when both families resolved; with just one, the single task covers
        // it.
        if (ipv4Param == null || ipv6Param == null) {
            return false;
        }

        // The copy takes the already corrected parameters, so it validates to the same values. Its
        // v4v6 of "v6" means it never reaches this method, which keeps it from queueing further
        // copies. It keeps this task's name and ID, and its type is fixed as "boce".
        HashMap<String, String> tmpdata = new HashMap<>(data);
        tmpdata.put("v4v6", "v6");
        BoceTask task = new BoceTask(name, taskID, "boce", tmpdata, taskScene);
        TransceiverManager.getInstance().addTaskList(-1, task);

        //域名探测，经过本地DNS校验，如果支持v6IP，使用v6做一次探测，如果本地支持v6 IP，则需要使用v6 IP 再做一次，和v4下发的数据一起处理
        LogUtil.i(tag, new StringBuilder()
                .append("TaskId=").append(taskID).append(" Host ").append(hostParam).append(" has v6 ip,so auto add a new task ")
                .append("ipv4=").append(ipv4Param)
                .append(",ipv6=").append(ipv6Param)
                .append(",v4v6=").append(v4v6Param)
                .toString());
        return true;
    }
}
