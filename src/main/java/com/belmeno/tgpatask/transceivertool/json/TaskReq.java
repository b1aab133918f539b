package com.belmeno.tgpatask.transceivertool.json;

import android.os.Build;

import com.belmeno.tgpatask.TransceiverManager;

import org.json.JSONException;
import org.json.JSONObject;

/** Body of the probe_server query: who asks (identity, scene) and from which network. */
public class TaskReq {
    private final String scene;

    public TaskReq(String scene) {
        this.scene = scene;
    }

    /** Identity fields every request to the SDK server carries. */
    static JSONObject baseParam() throws JSONException {
        TransceiverManager m = TransceiverManager.getInstance();
        JSONObject obj = new JSONObject();
        obj.put("openid", m.openid);
        obj.put("xid", m.xid);
        obj.put("appid", m.appid);
        obj.put("version", m.getVersion());
        obj.put("plat_type", "Android");
        return obj;
    }

    public String generatePostParam() {
        try {
            TransceiverManager m = TransceiverManager.getInstance();
            JSONObject obj = baseParam();
            obj.put("scene", scene);
            obj.put("netaccesstype", m.netaccesstype);
            obj.put("netprottype", m.netprottype);
            obj.put("localIp4", m.localIp4 == null ? "" : m.localIp4);
            obj.put("localDns4", m.localDns4 == null ? "" : m.localDns4);
            obj.put("model", Build.MODEL);
            obj.put("os_sdk", Build.VERSION.SDK_INT);
            return obj.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
