package com.belmeno.tgpatask.transceivertool.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** probe_server's answer: {"code":0,"ip":"<client ip>","task":[TaskConfigSub...]}; bad entries are skipped. */
public class TaskConfig {
    public int code = -1;
    public String ip = "";
    public ArrayList<TaskConfigSub> task = new ArrayList<>();

    public boolean parseJson(JSONObject obj) throws JSONException {
        code = obj.getInt("code");
        ip = obj.optString("ip", "");
        task = new ArrayList<>();
        JSONArray list = obj.optJSONArray("task");
        if (code == 0 && list != null) {
            for (int i = 0; i < list.length(); i++) {
                TaskConfigSub sub = new TaskConfigSub();
                if (sub.parseJson(list.getJSONObject(i))) {
                    task.add(sub);
                }
            }
        }
        return true;
    }
}
