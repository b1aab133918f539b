package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.local.QosService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Body of startQos: target ips, ping data, durations, network type and the carrier token if one was fetched. */
public class QosStrategyReq {
    private final ArrayList<String> ips;
    private final ArrayList<String> netData;
    private final ArrayList<String> durations;

    public QosStrategyReq(ArrayList<String> ips, ArrayList<String> netData, ArrayList<String> durations) {
        this.ips = ips;
        this.netData = netData;
        this.durations = durations;
    }

    public String generatePostParam() {
        try {
            TransceiverManager m = TransceiverManager.getInstance();
            QosService qos = QosService.getInstance();
            JSONObject obj = TaskReq.baseParam();
            obj.put("ips", new JSONArray(ips));
            obj.put("netData", new JSONArray(netData == null ? new ArrayList<String>() : netData));
            obj.put("duration", new JSONArray(durations == null ? new ArrayList<String>() : durations));
            obj.put("netaccesstype", m.netaccesstype);
            if (m.getControlConfig().getQosConfig() != null) {
                obj.put("qosType", m.getControlConfig().getQosConfig().getQosType());
            }
            obj.put("securityToken", qos.getSecurityToken());
            obj.put("nonce", qos.getNonce() == null ? "" : qos.getNonce());
            obj.put("datetime", qos.getMdatetime() == null ? "" : qos.getMdatetime());
            obj.put("tag", qos.getQosEventTag());
            return obj.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
