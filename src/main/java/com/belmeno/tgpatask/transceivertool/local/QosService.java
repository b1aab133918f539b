/*
 * Manages network QoS sessions for remote ips through one shared instance. startQosApp checks the
 * config, then on a background thread checks the access network, gets a token where the qos type
 * needs one, cancels any earlier session for the ip, optionally pings it, and posts to the
 * server's startQos endpoint. The returned instance ids are stored per ip with an expiry time, and
 * rsyncQosRecord mirrors that map to a local JSON file after every change. clearHistoryQos later
 * cancels unexpired sessions found in that file, and stopQosApp cancels every recorded session and
 * stops ping monitors. Outcomes go to signalPipeCallback as a localTaskApi JSON and to ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts, stops and tracks qos sessions per ip
 */
public class QosService {
    /**
     * Starts empty and is replaced only when refreshSecurityToken gets a "result" field; nonce and
     * mdatetime stay null until that first success.
     */
    private String securityToken = "";
    private String nonce;
    private String mdatetime;

    // <ip, qosEventId>
    private HashMap<String, String> qosEventIdMap = new HashMap<>();
    /**
     * Holds the tag from the last start response; cancelQosAll and clearHistoryQos reset it to
     * empty together with qosEventIdMap.
     */
    private String qosEventTag = "";
    // <ip, {correlationId, qosType, endTimeStamp}>
    private HashMap<String, JSONObject> ipQoSInfoMap = new HashMap<>();
    // <ip,PingMonitor>
    private HashMap<String, PingMonitor> ipPingMonitorInfoMap = new HashMap<>();

    /**
     * Holder class: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization runs once, so every caller shares one QosService.
     */
    public static class QosServiceInstance {
        private static final QosService INSTANCE = new QosService();

        private QosServiceInstance() {}
    }

    /**
     * All session maps, the token and the event ids live on this single instance, so every method
     * and both background threads see the same state.
     */
    public static QosService getInstance() {
        return QosServiceInstance.INSTANCE;
    }

    /**
     * cancel qos by correlationId and qosType
     */
    private String cancelQosByCorrelationId(String correlationId, String qosType) {
        // Wraps one id in a list for the batched overload; the result is the server's code as a
        // string, or "-2" when there is no response or it cannot be parsed.
        ArrayList<String> correlationIds = new ArrayList<>();
        correlationIds.add(correlationId);
        return cancelQosByCorrelationId(correlationIds, qosType);
    }


    /**
     * query whether the qos of correlationId is still active on the server
     *
     * @param correlationId
     * @return true if the server reports success
     */
    private boolean queryQosByCorrelationId(String correlationId, String qosType) {
        // Builds the same body shape as the cancel request, an instanceId array plus qosType, but
        // posts it to queryQos.
        ArrayList<String> correlationIds = new ArrayList<>();
        correlationIds.add(correlationId);

        //1. request server
        String url = "https://" + TransceiverManager.getInstance().getBaseConfig().getHost() + "/enq/queryQos";
        HttpUtil util = new HttpUtil();
        // Ten-second connect and read timeouts; this runs on the caller's thread, so a slow server
        // can block it for up to about twenty seconds.
        util.setmConnectTimeout(10000);
        util.setmReadTimeout(10000);

        JSONObject tmpPostData = new JSONObject();
        try{
            JSONArray instanceIdArr = new JSONArray();
            for (String tmp: correlationIds){
                instanceIdArr.put(tmp);
            }
            tmpPostData.put("instanceId", instanceIdArr);
            tmpPostData.put("qosType", qosType);
            String result = util.post(url, tmpPostData.toString());

            // A null body, a non-zero code or any status other than "success" all end in false.
            if (result != null) {
                JSONObject ret = new JSONObject(result);
                int code = ret.getInt("code");
                // 2. response error
                if (code != 0) {
                    return false;
                } else {
                    // 3. response success
                    String respStatus = ret.getJSONObject("data").getString(correlationId);
                    // The status is looked up in "data" under the correlationId itself; if that
                    // key is absent getString throws, which the catch below turns into false.
                    if (respStatus.equals("success")) {
                        return true;
                    }
                }
            }
        }catch (Exception e) {
            // Network or parse failures are only logged. The method then returns false, so callers
            // treat the session as inactive and skip the cancel.
            String message = "correlationId=[" + correlationIds.toString() + "]拆除异常, message=[" + e.toString() + "]";
            LogUtil.e(ConfigConsts.LOG_TAG, message);
        }
        return false;
    }

    /**
     * Rewrites the whole record file from ipQoSInfoMap as {"qos":{"record":[{ip, correlationId,
     * qosType, endTimeStamp}]}}. An empty map writes an empty record array. An exception while
     * building the JSON is logged and the file keeps its earlier content.
     */
    private synchronized void rsyncQosRecord(){
        String path = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String cacheFile = path + "/" + ConfigConsts.QOSLOCALFILE;
        // The file is created before any write so that saveFile has an existing target.
        FileUtil.createFile(cacheFile);
        // ensure file available
        if (!FileUtil.checkFileExsits(cacheFile)){
            FileUtil.createFile(cacheFile);
        }
        try {
            LogUtil.i(ConfigConsts.LOG_TAG, "try to init qos record by file");
            JSONObject qosRecord = new JSONObject();
            JSONObject record = new JSONObject();
            JSONArray array = new JSONArray();
            // One entry per recorded ip; the array order follows HashMap iteration, not insertion.
            for (String ip: ipQoSInfoMap.keySet()){
                JSONObject tmp = new JSONObject();
                tmp.put("ip", ip);
                tmp.put("correlationId", ipQoSInfoMap.get(ip).getString("correlationId"));
                tmp.put("qosType", ipQoSInfoMap.get(ip).getString("qosType"));
                tmp.put("endTimeStamp", ipQoSInfoMap.get(ip).getString("endTimeStamp"));
                array.put(tmp);
            }
            record.put("record", array);
            qosRecord.put("qos", record);
            // Replaces the previous content, so the file always holds a snapshot of the map and
            // never an append log.
            FileUtil.saveFile(cacheFile, qosRecord.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
        }
    }

    /**
     * Add dynamic qos information, recording correlationId;
     * Parse endTimeStamp for later judgment
     */
    public synchronized ArrayList<String> addQosInfo(HashMap<String, String> ipCorrelationId, int duration) {
        // 1. check param
        if (ipCorrelationId == null || ipCorrelationId.size() < 1 || duration < 1 || duration > 3600) {
            // Rejects a null or empty map and any duration outside 1..3600 seconds by returning
            // null instead of an empty list; startQosApp handles null and empty the same way.
            LogUtil.e(ConfigConsts.LOG_TAG, "check param failed");
            return null;
        }
        // Collects the ips that were actually recorded; an ip whose JSON put throws is left out.
        ArrayList<String> retList = new ArrayList<>();
        // 2. loop process
        for (String ip: ipCorrelationId.keySet()) {
            // 3. parse result and statistics, ending 30 seconds early
            long endTimeStamp  = System.currentTimeMillis() / 1000 + duration - 30L;
            // endTimeStamp, computed above in seconds, ends 30 s before the server duration. With
            // now=1000 and duration=300 it is 1270. With duration=20 it is 990, already past, so
            // isQosByIp is false at once.
            JSONObject qosResult = new JSONObject();
            try {
                qosResult.put("correlationId", ipCorrelationId.get(ip));
                // qosType comes from the current config rather than the server reply, so a later
                // config change does not alter entries already recorded.
                qosResult.put("qosType", TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType());
                qosResult.put("endTimeStamp", endTimeStamp);
                // A second session for the same ip overwrites the earlier entry without cancelling
                // it.
                ipQoSInfoMap.put(ip, qosResult);
                retList.add(ip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The file is written once, after all ips are added.
        rsyncQosRecord();
        return retList;
    }

    /**
     * cancel all qos and stop all ping monitors
     */
    public synchronized void cancelQosAll(){
        // cancel qos all ip instanceid; new task record
        qosEventTag = "";
        // Event ids and tag are dropped before any cancel is attempted, even when there is nothing
        // to cancel.
        qosEventIdMap = new HashMap<>();

        // With no sessions and no monitors the file is still rewritten, which leaves an empty
        // record array and clears any stale entries.
        if (ipQoSInfoMap.size() <= 0 && ipPingMonitorInfoMap.size() <= 0){
            rsyncQosRecord();
            return;
        }
        JSONObject cancelQosResult = new JSONObject();
        // Each ip is cancelled with its own HTTP request. cancelQosResult maps ip to the server
        // code, to "-2" on a network or parse failure, or to "-3" when the entry lacks
        // correlationId or qosType.
        for(Map.Entry<String, JSONObject> entry : ipQoSInfoMap.entrySet()) {
            JSONObject tmpObj = entry.getValue();
            try {
                String result = cancelQosByCorrelationId(tmpObj.getString("correlationId"), tmpObj.getString("qosType"));
                cancelQosResult.put(entry.getKey(), result);
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    cancelQosResult.put(entry.getKey(), "-3");
                } catch (JSONException ee) {
                    ee.printStackTrace();
                    LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
                }
            }
        }
        // Ping monitors are stopped whether or not the matching cancel succeeded.
        for (String tmpIp: ipPingMonitorInfoMap.keySet()){
            if (ipPingMonitorInfoMap.get(tmpIp) != null){
                ipPingMonitorInfoMap.get(tmpIp).stopMonitor();
            }
        }
        LogUtil.i(ConfigConsts.LOG_TAG, "cancelQoSResult:" + cancelQosResult.toString());
        // Both maps are cleared whatever the cancel codes were, so a failed cancel is not retried
        // from memory; the following rsync writes an empty record list.
        ipQoSInfoMap.clear();
        ipPingMonitorInfoMap.clear();
        rsyncQosRecord();
    }

    /**
     * cancel the unexpired qos recorded in file, then clear the record
     */
    public void clearHistoryQos(){
        // Reads the record file left by rsyncQosRecord, possibly from an earlier run, while
        // ipQoSInfoMap itself is not consulted or changed.
        String path = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String recordFile = path + "/" + ConfigConsts.QOSLOCALFILE;
        // Without a file nothing happens, and the event ids and tag are kept.
        if (FileUtil.checkFileExsits(recordFile)){
            LogUtil.i(ConfigConsts.LOG_TAG, "try to init qos record by file");
            try {
                String jsonStr = FileUtil.getStringFromFile(recordFile);
                JSONObject recordObj = new JSONObject(jsonStr);
                // A file without "qos" or "record", such as the "{}" this method writes, throws
                // here. The error is logged and the finally block still runs.
                JSONArray qosRecord = recordObj.getJSONObject("qos").getJSONArray("record");
                long nowSec = System.currentTimeMillis() / 1000;
                // endTimeStamp is read outside the inner try, so one entry with a missing or
                // non-numeric value ends the whole loop through the outer catch.
                for (int i = 0; i < qosRecord.length(); i++){
                    long endTimeStamp = qosRecord.getJSONObject(i).getLong("endTimeStamp");
                    try{
                        String correlationId = qosRecord.getJSONObject(i).getString("correlationId");
                        String qosType = qosRecord.getJSONObject(i).getString("qosType");
                        // Only sessions still inside their window with a non-empty id and type are
                        // cancelled. For nowSec=1000, an entry ending at 990 is skipped and one
                        // ending at 1270 is cancelled.
                        if (endTimeStamp > nowSec && !correlationId.equals("") && !qosType.equals("")) {
                            String msg = "ip:" + qosRecord.getJSONObject(i).getString("ip");
                            String cancelResult = cancelQosByCorrelationId(correlationId, qosType);
                            LogUtil.i(ConfigConsts.LOG_TAG, "[qos delete]" + msg + " " + correlationId + " " + cancelResult);
                        }
                    } catch (Exception ee){
                        LogUtil.e(ConfigConsts.LOG_TAG, "ip:" + qosRecord.getJSONObject(i).getString("ip") + ",error:" + ee.toString());
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
            }finally {
                try{
                    // reset record
                    FileUtil.saveFile(recordFile, "{}");
                    qosEventIdMap = new HashMap<>();
                    qosEventTag = "";
                } catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
                }
            }
        }
    }

    // clear history record by ip
    public synchronized void clearQosByIp(String ip){
        // clear possible history task
        if (ipQoSInfoMap.containsKey(ip)){
            // check and query history qos task, clear history qos
            try{
                // The server is asked first, and the cancel is sent only when it reports "success"
                // for this correlationId.
                if (queryQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"),
                        ipQoSInfoMap.get(ip).getString("qosType"))){
                    cancelQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"),
                            ipQoSInfoMap.get(ip).getString("qosType"));
                }
            }catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(ConfigConsts.LOG_TAG, "clear ip history error:" + e.toString());
            }
            // The entry is removed even if the query or cancel failed, and the file is then
            // rewritten without it.
            ipQoSInfoMap.remove(ip);
            rsyncQosRecord();
        }
    }

    /**
     * Format comes from the pattern in refreshSecurityToken; null before the first token is
     * received.
     */
    public String getMdatetime() {
        return mdatetime;
    }

    public String getNonce() {
        return nonce;
    }

    /**
     * Returns null for an ip that has never been started, and for every ip after cancelQosAll or
     * clearHistoryQos.
     */
    public String getQosEventId(String ip) {
        return qosEventIdMap.get(ip);
    }

    public String getQosEventTag() {
        return qosEventTag;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    /**
     * check whether any ip is in qos duration
     */
    public synchronized boolean isQosByDevice(){
        // endTimeStamp is stored in seconds and scaled to milliseconds before it is compared with
        // the clock; true as soon as any ip is still inside its window.
        for (String ip : ipQoSInfoMap.keySet()){
            try {
                long endTimeStamp = ipQoSInfoMap.get(ip).getLong("endTimeStamp") * 1000;
                long timeStampNow = System.currentTimeMillis();
                if (timeStampNow < endTimeStamp){
                    return true;
                }
            }catch (Exception e){
                LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
                // A malformed entry stops the scan, so ips after it are not checked and false is
                // returned.
                break;
            }
        }
        return false;
    }

    /**
     * check whether ip in qos duration
     *
     * @param ip
     */
    public boolean isQosByIp(String ip){
        // For endTimeStamp=1270, a clock of 1269999 ms gives true and 1270000 ms gives false. An
        // unknown ip or an unreadable entry gives false.
        if (ipQoSInfoMap.containsKey(ip)){
            try {
                long endTimeStamp = ipQoSInfoMap.get(ip).getLong("endTimeStamp") * 1000;
                long timeStampNow = System.currentTimeMillis();
                return timeStampNow < endTimeStamp;
            }catch (Exception e){
                LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * get security token
     *
     * @return true if a token was received
     */
    public boolean refreshSecurityToken() {
        // Collects the call's timing and response for the qosApiMonitor report, which is sent on
        // both the null and non-null paths.
        HashMap<String, String> httpQosApi = new HashMap<>();
        httpQosApi.put("function", "qos189gettoken");
        httpQosApi.put("method", "GET");
        long beginTimeToken = System.currentTimeMillis();
        String tokenUrl = TransceiverManager.getInstance().getControlConfig().getQosConfig().getSecurityTokenUrl();

        HttpUtil util = new HttpUtil();
        // Three-second timeouts; this runs on the startQosApp worker thread, so a slow token
        // server delays the start by at most about six seconds.
        util.setmConnectTimeout(3000);
        util.setmReadTimeout(3000);
        String result = util.get(tokenUrl);
        // costTime spans the whole GET, including the connect and read.
        httpQosApi.put("costTime", String.valueOf(System.currentTimeMillis() - beginTimeToken));

        if (result == null) {
            String message = "response is null";
            LogUtil.e(ConfigConsts.LOG_TAG, message);
            httpQosApi.put("respMsg", "");
            httpQosApi.put("respCode", "");
            ReportBase.report("qosApiMonitor", httpQosApi);
            return false;
        } else {
            String message = "response is " + result;
            LogUtil.i(ConfigConsts.LOG_TAG, message);
            // respCode is set to "200" for any non-null body; no HTTP status is read here.
            httpQosApi.put("respCode", "200");
            httpQosApi.put("respMsg", result);
            ReportBase.report("qosApiMonitor", httpQosApi);

            try {
                JSONObject ret = new JSONObject(result);
                // Only a body with a "result" key counts. Otherwise, or when parsing fails, false
                // is returned and the previous token, nonce and mdatetime are kept.
                if (ret.has("result")) {
                    this.securityToken = ret.getString("result");
                    // The nonce is a random UUID with its dashes removed and upper-cased, which is
                    // 32 hex characters, and it is regenerated with every new token.
                    this.nonce = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    this.mdatetime = DateUtil.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    return true;
                }
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
            }
        }
        return false;
    }


    /**
     * set event id
     *
     * @param ip
     * @param qosEventId
     */
    public void setQosEventId(String ip, String qosEventId) {
        // Overwrites any earlier id for the ip. startQosApp calls this even when the server
        // returned no uuid, which stores an empty string.
        this.qosEventIdMap.put(ip, qosEventId);
    }

    /**
     * set event tag
     *
     * @param qosEventTag
     */
    public void setQosEventTag(String qosEventTag) {
        // One tag is shared by all ips, so the last successful start decides it.
        this.qosEventTag = qosEventTag;
    }

    /**
     * open qos
     *
     * @param taskParam
     *
     * {
     *   "cmd": "startQos",
     *   "appName":"test",
     *   "param":
     *   {
     *     "ip": "203.0.113.10",
     *     "duration": "30",
     *     "interval": "20000"
     *   }
     * }
     */
    public int startQosApp(final LocalTaskParam taskParam) {
        // Only null or very short values are rejected; the ip format itself is not validated here.
        if (taskParam.param.get("ip") == null || taskParam.param.get("ip").length() < 4) {
            String message = "startQosApp invalid host";
            LogUtil.e(ConfigConsts.LOG_TAG, message);
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        final String ip = taskParam.param.get("ip");
        String duration = "";
        // duration is optional. When it is absent, an empty string is passed on to the server
        // request.
        if (taskParam.param.containsKey("duration")) {
            duration = taskParam.param.get("duration");
        }
        final String adp_duration = duration;


        // check qos valid
        if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
            String message = "startQosApp qosService功能无法开启，qos云控未开启";
            LogUtil.i(ConfigConsts.LOG_TAG, message);
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }

        if (TransceiverManager.getInstance().getControlConfig().getQosConfig() == null){
            String message = "startQosApp qosService功能无法开启，qos配置获取失败";
            LogUtil.i(ConfigConsts.LOG_TAG, message);
            return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
        }

        if (TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType().equals("")){
            String message = "startQosApp qosService功能无法开启，qosType为空";
            LogUtil.i(ConfigConsts.LOG_TAG, message);
            return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
        }

        // start qos in a background thread and notify the result
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                // The defaults assume success, and each failing branch overwrites eventcode and
                // message. The finally block below always sends whatever values remain.
                String message = "";
                String eventcode = ErrorCode.SUCCESS.getKeyStr();
                ArrayList<String> netData = new ArrayList<>();
                HashMap<String, String> attributes = new HashMap<>();
                JSONObject signalData = new JSONObject();
                JSONObject dataMsg = new JSONObject();
                try {
                    // The initial signalData reflects the device state before this start. It is
                    // updated only when addQosInfo records at least one ip.
                    signalData.put("qosState", QosService.getInstance().isQosByDevice());
                    signalData.put("qosStartUnixTimestamp", 0);
                    signalData.put("qosDuration", "");
                    signalData.put("qosTag", "");
                    signalData.put("qosUuid", "");

                    // Network info is refreshed first so that netaccesstype reflects the current
                    // connection.
                    TransceiverManager.getInstance().refreshNetworkInfo();
                    // qos can only be started on a 4G or 5G network
                    if (!TransceiverManager.getInstance().netaccesstype.equals("4G")
                            && !TransceiverManager.getInstance().netaccesstype.equals("5G")) {
                        message = "startQosApp qosService功能无法开启，当前没有使用4G或者5G网络";
                        eventcode = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                        attributes.put("eventcode", eventcode);
                        LogUtil.i(ConfigConsts.LOG_TAG, message);
                    } else {
                        String qosType = TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType();
                        boolean startQos = false;
                        // cmcc4G starts without a token. ctcc4G needs refreshSecurityToken to
                        // succeed. qCloud tries for a token but starts even without one. Any other
                        // value is reported as ERROR_NETENV_UNSUPPORT.
                        switch (qosType) {
                            case "cmcc4G":
                                LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp qosService功能开启，qosType:[" + qosType + "]");
                                startQos = true;
                                break;
                            case "ctcc4G":
                                if (QosService.getInstance().refreshSecurityToken()) {
                                    message = "qosService功能开启，qosType:[" + qosType + "], " +
                                            "当前正在使用电信4G网络";
                                    LogUtil.i(ConfigConsts.LOG_TAG, message);
                                    startQos = true;
                                } else {
                                    message = "startQosApp qosService功能无法开启，当前没有使用电信4G网络，获取token失败";
                                    eventcode = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                    attributes.put("eventcode", eventcode);
                                    LogUtil.i(ConfigConsts.LOG_TAG, message);
                                }
                                break;
                            case "qCloud":
                                QosService.getInstance().refreshSecurityToken();
                                startQos = true;
                                break;
                            default:
                                message = "startQosApp qosService功能无法开启，qosType:[" + qosType + "] is incorrect";
                                eventcode = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                attributes.put("eventcode", eventcode);
                                LogUtil.i(ConfigConsts.LOG_TAG, message);
                                break;
                        }
                        if (startQos) {
                            // delete history qos task
                            synchronized (QosService.this) {
                            if (QosService.getInstance().ipQoSInfoMap.containsKey(ip)) {
                                try {
                                    if (queryQosByCorrelationId(QosService.getInstance().ipQoSInfoMap.get(ip).getString("correlationId"),
                                            QosService.getInstance().ipQoSInfoMap.get(ip).getString("qosType"))) {
                                        cancelQosByCorrelationId(QosService.getInstance().ipQoSInfoMap.get(ip).getString("correlationId"),
                                                QosService.getInstance().ipQoSInfoMap.get(ip).getString("qosType"));
                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                    LogUtil.e(ConfigConsts.LOG_TAG, "startQosApp clear ip history error:" + e.toString());
                                }
                                QosService.getInstance().ipQoSInfoMap.remove(ip);
                                rsyncQosRecord();
                            }
                            }
                            // send detect data
                            boolean isDetect = TransceiverManager.getInstance().getControlConfig().getQosConfig().isDetect();
                            if (isDetect && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0 &&
                                    TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0) {
                                try {
                                    // The ping count is detectDuration divided by detectFreq using
                                    // integer division. For example 10000/1000 gives 10, while
                                    // 500/1000 gives 0 and sends no ping.
                                    int times = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() /
                                            TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();
                                    if (times > 0) {
                                        // The native ping result string becomes the only netData
                                        // element and is sent in the start request.
                                        netData.add(NativeManager.getInstance().ping(
                                                ip,"123456789012345678".getBytes(),
                                                times,
                                                TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq(),
                                                TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectTimeout()));
                                    }
                                } catch (Exception e) {
                                    // A ping failure leaves netData empty and the start continues
                                    // anyway.
                                    e.printStackTrace();
                                    LogUtil.e(ConfigConsts.LOG_TAG, "startQosApp prepare netData error:" + e.toString());
                                }
                            }
                            // start qos
                            HashMap<String, String> qosIpInstanceIdMap = new HashMap<>();
                            ArrayList<String> ipList = new ArrayList<>();
                            ipList.add(ip);
                            // netaccesstype defaults to empty so that the report always carries
                            // the key.
                            attributes.put("netaccesstype", "");
                            if (TransceiverManager.getInstance().netaccesstype != null) {
                                attributes.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
                            }
                            attributes.put("ip", ipList.toString());
                            attributes.put("netData", netData.toString());
                            attributes.put("dbm", "");
                            attributes.put("cid", "");
                            ArrayList<String> duration1 = new ArrayList<>();
                            duration1.add(adp_duration);

                            // The request carries single-element lists: this ip, the ping data and
                            // the raw duration string.
                            QosStrategyReq qosStrategyReq = new QosStrategyReq(ipList, netData, duration1);
                            // call http server
                            HttpUtil util = new HttpUtil();
                            util.setmConnectTimeout(10000);
                            util.setmReadTimeout(10000);
                            final String url = "https://" + TransceiverManager.getInstance().getBaseConfig().getHost() + "/enq/startQos";
                            // Posted on this worker thread with ten-second timeouts.
                            String qosResult = util.post(url, qosStrategyReq.generatePostParam());
                            if (qosResult != null) {
                                message = "startQosApp enq qos server response is " + qosResult;
                                LogUtil.i(ConfigConsts.LOG_TAG, message);
                                ArrayList<String> referIp = new ArrayList<>();
                                try {
                                    // These defaults stand when the reply has no code or a
                                    // non-zero code. In that case no ip is recorded, the event id
                                    // becomes empty, and the flow ends with ERROR_HTTP_RESP_INVALID.
                                    boolean started = false;
                                    int tag = 0;
                                    int adp_uselessTime = 0;
                                    String qosUuid = "";
                                    String qosTag = "";
                                    boolean isOpenPingMonitor = false;
                                    int monitorFreq = 1000;
                                    JSONObject dataObj = new JSONObject(qosResult);
                                    if (dataObj.has("code")) {
                                        int code = dataObj.getInt("code");
                                        if (code == 0 && dataObj.has("data")) {
                                            // extract data members
                                            qosUuid = dataObj.getJSONObject("data").getString("uuid");
                                            qosTag = dataObj.getJSONObject("data").getString("tag");
                                            tag = dataObj.getJSONObject("data").getInt("monitorDuration");
                                            adp_uselessTime = dataObj.getJSONObject("data").getInt("qosDuration");
                                            monitorFreq = dataObj.getJSONObject("data").getInt("monitorFreq");
                                            isOpenPingMonitor = dataObj.getJSONObject("data").getBoolean("isOpenPingMonitor");
                                            started = true;

                                            // Out-of-range values are replaced with a default
                                            // rather than clamped: 0 or 5000 becomes 3600.
                                            // monitorFreq outside 5..2000 becomes 1000.
                                            if (adp_uselessTime > 3600 || adp_uselessTime < 1) {
                                                adp_uselessTime = 3600;
                                            }
                                            if (tag > 3600 || tag < 1) {
                                                tag = 3600;
                                            }
                                            if (monitorFreq > 2000 || monitorFreq < 5) {
                                                monitorFreq = 1000;
                                            }
                                            JSONArray referIpResult = dataObj.getJSONObject("data").getJSONArray("referIp");
                                            for (int i = 0; i < referIpResult.length(); i++) {
                                                String tmp = referIpResult.getString(i);
                                                // Only entries that NetUtil accepts as IPv4 are kept
                                                // for the report.
                                                if (NetUtil.isIPv4(tmp)) {
                                                    referIp.add(tmp);
                                                }
                                            }

                                            // parse qosIpInstanceIdMap
                                            JSONObject qosIpInstanceIdObj = dataObj.getJSONObject("data").getJSONObject("qosIpInstanceIdMap");
                                            // Keys are ips and values are instance ids; the ids
                                            // are later stored as correlationId by addQosInfo.
                                            Iterator<String> keys = qosIpInstanceIdObj.keys();
                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                try {
                                                    // A bad value skips only that key; the other ips are
                                                    // still recorded.
                                                    qosIpInstanceIdMap.put(key, qosIpInstanceIdObj.getString(key));
                                                } catch (JSONException e) {
                                                    LogUtil.e(ConfigConsts.LOG_TAG, "startQosApp parse qosIpInstanceMap failed:" + e.toString());
                                                }
                                            }
                                        }
                                    }

                                    // set event id
                                    attributes.put("qosUuid", qosUuid);
                                    // Event id and tag are set from this reply even when they are
                                    // empty defaults.
                                    QosService.getInstance().setQosEventId(ip, qosUuid);
                                    QosService.getInstance().setQosEventTag(qosTag);
                                    attributes.put("qosIp", qosIpInstanceIdMap.keySet().toString());
                                    attributes.put("qosDuration", String.valueOf(adp_uselessTime));
                                    attributes.put("qosReferIp", referIp.toString());
                                    attributes.put("qosTag", qosTag);

                                    // save and local ping monitor
                                    try {
                                        signalData.put("qosTag", qosTag);
                                        signalData.put("qosUuid", qosUuid);
                                        // The recorded window uses the server's qosDuration after
                                        // the range check, not the requested duration.
                                        if (qosIpInstanceIdMap.size() > 0 && adp_uselessTime > 0) {
                                            ArrayList<String> qosRes = QosService.getInstance().addQosInfo(qosIpInstanceIdMap, adp_uselessTime);
                                            if (qosRes != null) {
                                                attributes.put("qosRes", qosRes.toString());
                                            }
                                            // qosRes is null only when addQosInfo rejects its
                                            // input, which cannot happen here once the size and
                                            // duration checks above have passed.
                                            if (qosRes == null || qosRes.size() < 1) {
                                                LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp none ip has been qos");
                                            } else {
                                                signalData.put("qosState", QosService.getInstance().isQosByDevice());
                                                signalData.put("qosStartUnixTimestamp", System.currentTimeMillis() / 1000);
                                                signalData.put("qosDuration", adp_uselessTime);
                                                // Only logs when the single recorded ip is the
                                                // requested one; nothing else depends on the
                                                // comparison.
                                                if (qosRes.size() == 1 && qosRes.get(0).compareToIgnoreCase(ip) == 0) {
                                                    LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp qosed ip has been monitored");
                                                }
                                            }
                                        }
                                        // The monitor starts on its own thread, so this worker
                                        // does not wait for it.
                                        if (isOpenPingMonitor) {
                                            final int finalTag = tag;
                                            final int finalMonitorFreq = monitorFreq;
                                            Thread monitorThread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (QosService.this) {
                                                    try {
                                                        // stop old monitor if work task is running
                                                        if (ipPingMonitorInfoMap.containsKey(ip)) {
                                                            if (ipPingMonitorInfoMap.get(ip) != null) {
                                                                ipPingMonitorInfoMap.get(ip).stopMonitor();
                                                                LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp ip:" + ip + ",stop old pingMonitor");
                                                            }
                                                        }
                                                        // restart new monitor
                                                        PingMonitor pingMonitor = new PingMonitor();
                                                        // Uses the range-checked monitorDuration and
                                                        // monitorFreq from the reply.
                                                        pingMonitor.startMonitor(ip, finalTag, finalMonitorFreq, "", null);
                                                        ipPingMonitorInfoMap.put(ip, pingMonitor);
                                                        LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp ip:" + ip + ",create new pingMonitor");
                                                    } catch (Exception e) {
                                                        LogUtil.e(ConfigConsts.LOG_TAG, "startQosApp ip:" + ip + ",start local pingMonitor error: " + e.toString());
                                                    }
                                                    }
                                                }
                                            });
                                            monitorThread.start();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp " + e.toString());
                                    }
                                    // Reached after the JSON parsed; inner failures such as the
                                    // monitor thread or signalData updates are only logged and do
                                    // not change the code. A reply that started no session keeps
                                    // the response text as its message.
                                    eventcode = started ? ErrorCode.SUCCESS.getKeyStr() : ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr();
                                    if (started) {
                                        message = "startQosApp ok";
                                    }
                                    attributes.put("eventcode", eventcode);
                                    LogUtil.i(ConfigConsts.LOG_TAG, message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    message = "startQosApp parse qos server response failed:" + e.toString();
                                    eventcode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr();
                                    attributes.put("eventcode", eventcode);
                                    LogUtil.i(ConfigConsts.LOG_TAG, message);
                                }
                            } else {
                                // No response from startQos; nothing is recorded and the history
                                // entry removed above stays removed.
                                message = "startQosApp enq qos server response is null";
                                eventcode = ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr();
                                attributes.put("eventcode", eventcode);
                                LogUtil.e(ConfigConsts.LOG_TAG, message);
                            }
                        }
                    }
                } catch (Exception ex) {
                    message = "startQosApp start qos error:" + ex.toString();
                    eventcode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKeyStr();
                    attributes.put("eventcode", eventcode);
                    LogUtil.i(ConfigConsts.LOG_TAG, message);
                } finally {
                    // Always runs, so the callback receives exactly one localTaskApi message per
                    // accepted start, carrying the original task parameters and the final code.
                    try {
                        dataMsg.put("code", eventcode);
                        dataMsg.put("msg", message);
                        dataMsg.put("param", LocalTaskParam.generateJsonStr(taskParam));
                        dataMsg.put("data", signalData);
                        dataMsg.put("cmd", taskParam.cmd);

                        JSONObject ret = new JSONObject();
                        ret.put("localTaskApi", dataMsg);
                        // Without a registered callback the outcome is only logged and reported.
                        if(TransceiverManager.getInstance().signalPipeCallback != null) {
                            LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                            TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(ret.toString());
                        } else {
                            LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                        }

                        ReportBase.report("qosInfo", attributes);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp Exceptin:" + e.toString());
                    }
                }
            }
        });
        task.start();
        // Returns SUCCESS as soon as the thread starts; the real outcome reaches the caller only
        // through signalPipeCallback.
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * stop all qos
     *
     * @param taskParam
     * {
     *   "cmd": "stopQos",
     *   "appName":"test",
     *   "param":
     *   {
     *     "ip": "203.0.113.10",
     *   }
     * }
     */
    public int stopQosApp(final LocalTaskParam taskParam) {
        // The ip is validated, but every recorded session is cancelled, not just this ip's.
        if (taskParam.param.get("ip") == null || taskParam.param.get("ip").length() < 4) {
            String message = "invalid host";
            LogUtil.e(ConfigConsts.LOG_TAG, message);
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // check qos valid
        if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
            String message = "qosService功能无法开启，qos云控未开启";
            LogUtil.i(ConfigConsts.LOG_TAG, message);
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }

        // cancel qos in a background thread and notify the result
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                // cancelQosAll runs before the reply is built, so qosState is read after the maps
                // are cleared and is false.
                QosService.getInstance().cancelQosAll();
                try {
                    // Without a callback the cancel still happens, but no message is sent.
                    if (TransceiverManager.getInstance().signalPipeCallback != null) {
                        JSONObject dataMsg = new JSONObject();
                        JSONObject signalData = new JSONObject();
                        signalData.put("qosState", QosService.getInstance().isQosByDevice());
                        signalData.put("qosStartUnixTimestamp", 0);
                        signalData.put("qosDuration", 0);
                        signalData.put("qosTag", "");
                        signalData.put("qosUuid", "");

                        // The reply always reports "0" and "ok"; per-ip cancel codes are only
                        // logged inside cancelQosAll.
                        dataMsg.put("code", "0");
                        dataMsg.put("msg", "ok");
                        dataMsg.put("param",LocalTaskParam.generateJsonStr(taskParam));
                        dataMsg.put("data", signalData);
                        dataMsg.put("cmd", taskParam.cmd);

                        JSONObject ret = new JSONObject();
                        ret.put("localTaskApi", dataMsg);

                        TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(ret.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.i(ConfigConsts.LOG_TAG, e.toString());
                }
            }
        });
        task.start();
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * cancel qos by correlationIds and qosType, supports batched cancel
     * @param correlationIds ArrayList [id1,id2,id3]
     * @param qosType qosType
     * @return server code, or "-2" on failure
     */
    private String cancelQosByCorrelationId(ArrayList<String> correlationIds, String qosType) {
        //1. request server
        String url = "https://" + TransceiverManager.getInstance().getBaseConfig().getHost() + "/enq/stopQos";
        // Ten-second timeouts; the caller's thread blocks for the whole request.
        HttpUtil util = new HttpUtil();
        util.setmConnectTimeout(10000);
        util.setmReadTimeout(10000);

        JSONObject tmpPostData = new JSONObject();
        try{
            // All ids go in one request, so a batch is cancelled with a single call.
            JSONArray instanceIdArr = new JSONArray();
            for (String tmp: correlationIds){
                instanceIdArr.put(tmp);
            }
            tmpPostData.put("instanceId", instanceIdArr);
            tmpPostData.put("qosType", qosType);

            String result = util.post(url, tmpPostData.toString());

            // Returns whatever code the server sent, including non-zero ones; callers only log or
            // store it.
            if (result != null) {
                JSONObject ret = new JSONObject(result);
                int code = ret.getInt("code");
                return String.valueOf(code);
            }
            // "-2" covers both a null body and any exception, so the two cases cannot be told
            // apart from the result.
            return "-2";
        } catch (Exception e) {
            String message = "correlationId=[" + correlationIds.toString() + "]拆除异常, message=[" + e.toString() + "]";
            LogUtil.e(ConfigConsts.LOG_TAG, message);
            return "-2";
        }
    }
}
