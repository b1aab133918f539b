package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.local.LocalTaskCMD;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A local task request: {"type":"task|monitor","cmd":"udp",...,"name","action","param":{...}}.
 * param may be an object or its JSON text; array values go to paramArrayList, the rest to param.
 */
public class LocalTaskParam {
    public String type = "";
    public String cmd = "";
    public String name = "";
    public String action = "";
    /** The param object as JSON text. */
    public String data = "";
    public HashMap<String, String> param = new HashMap<>();
    public HashMap<String, ArrayList<String>> paramArrayList = new HashMap<>();
    public LocalTaskCMD taskCMD = LocalTaskCMD.UNKNOWN;
    public LocalTaskType taskType = LocalTaskType.UNKNOWN;

    public boolean parseJson(String json) {
        try {
            return parseJson(new JSONObject(json));
        } catch (Exception e) {
            return false;
        }
    }

    /** type and cmd are required; an unknown type or cmd is kept and refused later by the executors. */
    public boolean parseJson(JSONObject obj) {
        try {
            type = obj.getString("type");
            cmd = obj.getString("cmd");
            name = obj.optString("name", "");
            action = obj.optString("action", "");
            Object p = obj.opt("param");
            JSONObject po = p instanceof JSONObject ? (JSONObject) p
                    : (p instanceof String && ((String) p).length() > 0 ? new JSONObject((String) p) : new JSONObject());
            data = po.toString();
            for (Iterator<String> it = po.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONArray array = po.optJSONArray(key);
                if (array != null) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                    paramArrayList.put(key, list);
                } else {
                    param.put(key, po.getString(key));
                }
            }
            taskType = LocalTaskType.fromType(type);
            taskCMD = LocalTaskCMD.fromCMD(cmd);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String generateJsonStr(LocalTaskParam p) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", p.type);
            obj.put("cmd", p.cmd);
            obj.put("name", p.name);
            obj.put("action", p.action);
            obj.put("param", new JSONObject(p.data));
            return obj.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
