package com.belmeno.tgpatask.transceivertool.json;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One task from probe_server: {"name","taskID","taskType","releaseTime"(ms),"msg":{...}}. A task
 * without releaseTime is stamped with the time it was parsed, so the cache lifetime counts from then.
 */
public class TaskConfigSub {
    public String name = "";
    public long taskID = 0;
    public String taskType = "";
    public long releaseTime = 0;
    public HashMap<String, String> msg = new HashMap<>();

    public boolean parseJson(JSONObject obj) {
        try {
            name = obj.getString("name");
            taskID = obj.getLong("taskID");
            taskType = obj.optString("taskType", "");
            releaseTime = obj.optLong("releaseTime", System.currentTimeMillis());
            msg = new HashMap<>();
            JSONObject m = obj.optJSONObject("msg");
            if (m != null) {
                for (Iterator<String> it = m.keys(); it.hasNext(); ) {
                    String key = it.next();
                    msg.put(key, m.getString(key));
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String generateJsonString() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("name", name);
            obj.put("taskID", taskID);
            obj.put("taskType", taskType);
            obj.put("releaseTime", releaseTime);
            obj.put("msg", new JSONObject(msg));
            return obj.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
