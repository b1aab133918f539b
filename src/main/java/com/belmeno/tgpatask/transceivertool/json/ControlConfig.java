package com.belmeno.tgpatask.transceivertool.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The server's control config (or the local CLOUDCONTROLFILE): feature switches, function lists,
 * start delay, task cache lifetime and the QoS settings. Everything is off until a config is parsed.
 */
public class ControlConfig {
    private volatile boolean sdkAvailable = false;
    private volatile boolean taskAvailable = false;
    private volatile boolean qosAvailable = false;
    private volatile boolean localMonitorAvailable = false;
    private volatile boolean localTaskAvailable = false;
    private volatile boolean localTapdAvailable = false;
    private volatile boolean localTaskShowToastAvailable = false;
    private volatile boolean signalpipeAvailable = false;
    private volatile boolean taskCacheAvailable = false;
    private volatile int delayStartTime = 0;
    private volatile long taskStorageTime = 259200L;
    private volatile ArrayList<String> releaseTaskFuncList = new ArrayList<>();
    private volatile ArrayList<String> localTaskFuncList = new ArrayList<>();
    private volatile ArrayList<String> localMonitorFuncList = new ArrayList<>();
    private volatile QosConfig qosConfig = null;

    /** QoS settings: carrier type, optional ping detection before the request, token URL. */
    public static class QosConfig {
        private final String qosType;
        private final boolean detect;
        private final int detectFreq;
        private final int detectDuration;
        private final int detectTimeout;
        private final String securityTokenUrl;

        QosConfig(JSONObject obj) {
            qosType = obj.optString("qosType", "");
            detect = obj.optBoolean("isDetect", false);
            detectFreq = obj.optInt("detectFreq", 0);
            detectDuration = obj.optInt("detectDuration", 0);
            detectTimeout = obj.optInt("detectTimeout", 1000);
            securityTokenUrl = obj.optString("securityTokenUrl", "");
        }

        public String getQosType() {
            return qosType;
        }

        public boolean isDetect() {
            return detect;
        }

        public int getDetectFreq() {
            return detectFreq;
        }

        public int getDetectDuration() {
            return detectDuration;
        }

        public int getDetectTimeout() {
            return detectTimeout;
        }

        public String getSecurityTokenUrl() {
            return securityTokenUrl;
        }
    }

    /**
     * Reads {"code":0,"data":{...}} or the data object itself. A non-zero code is a refusal: nothing
     * changes and false is returned.
     */
    public boolean parseJson(JSONObject json) throws JSONException {
        if (json.has("code") && json.getInt("code") != 0) {
            return false;
        }
        JSONObject d = json.has("data") ? json.getJSONObject("data") : json;
        taskAvailable = d.optBoolean("taskAvailable", false);
        qosAvailable = d.optBoolean("qosAvailable", false);
        localMonitorAvailable = d.optBoolean("localMonitorAvailable", false);
        localTaskAvailable = d.optBoolean("localTaskAvailable", false);
        localTapdAvailable = d.optBoolean("localTapdAvailable", false);
        localTaskShowToastAvailable = d.optBoolean("localTaskShowToastAvailable", false);
        signalpipeAvailable = d.optBoolean("signalpipeAvailable", false);
        taskCacheAvailable = d.optBoolean("taskCacheAvailable", false);
        delayStartTime = d.optInt("delayStartTime", 0);
        taskStorageTime = d.optLong("taskStorageTime", 259200L);
        releaseTaskFuncList = toList(d.optJSONArray("releaseTaskFuncList"));
        localTaskFuncList = toList(d.optJSONArray("localTaskFuncList"));
        localMonitorFuncList = toList(d.optJSONArray("localMonitorFuncList"));
        JSONObject qos = d.optJSONObject("qosConfig");
        qosConfig = qos == null ? null : new QosConfig(qos);
        sdkAvailable = true;
        return true;
    }

    private static ArrayList<String> toList(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    public boolean getSDKAvailable() {
        return sdkAvailable;
    }

    public boolean getTaskAvailable() {
        return taskAvailable;
    }

    public boolean getQosAvailable() {
        return qosAvailable;
    }

    public boolean getLocalMonitorAvailable() {
        return localMonitorAvailable;
    }

    public boolean getLocalTaskAvailable() {
        return localTaskAvailable;
    }

    public boolean getLocalTapdAvailable() {
        return localTapdAvailable;
    }

    public boolean getLocalTaskShowToastAvailable() {
        return localTaskShowToastAvailable;
    }

    public boolean getSignalpipeAvailable() {
        return signalpipeAvailable;
    }

    public boolean getTaskCacheAvailable() {
        return taskCacheAvailable;
    }

    public int getDelayStartTime() {
        return delayStartTime;
    }

    /** Seconds a cached task stays valid. */
    public long getTaskStorageTime() {
        return taskStorageTime;
    }

    public ArrayList<String> getReleaseTaskFuncList() {
        return releaseTaskFuncList;
    }

    public ArrayList<String> getLocalTaskFuncList() {
        return localTaskFuncList;
    }

    public ArrayList<String> getLocalMonitorFuncList() {
        return localMonitorFuncList;
    }

    public QosConfig getQosConfig() {
        return qosConfig;
    }
}
