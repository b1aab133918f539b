/*
 * Keeps a small on-device cache of task configurations in SharedPreferences, each stored as a JSON
 * string keyed by task id. init must run first: it reads the cache switch and lifetime from the
 * TransceiverManager control config and opens the preferences, and until then the other methods do
 * nothing or return null. addTaskCache writes an entry, getAllTask reads every entry back and
 * deletes expired or unusable ones, and delTask removes a single entry.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.json.TaskConfigSub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TaskCacheManager {
    SharedPreferences mContextSp;
    SharedPreferences.Editor mSpEditor;
    /**
     * Set only by init, and only when the control config enables caching.
     */
    boolean cacheAvailable = false;
    /**
     * Lifetime in seconds, multiplied by 1000 before comparing with millisecond times; the default
     * 259200 is three days.
     */
    long expiredTime = 259200L;

    public static TaskCacheManager getInstance() {
        return TaskLocalManagerInstance.INSTANCE;
    }

    private TaskCacheManager() {
    }

    public static class TaskLocalManagerInstance {
        private static final TaskCacheManager INSTANCE = new TaskCacheManager();

        private TaskLocalManagerInstance() {
        }
    }

    public void addTaskCache(String taskId, TaskConfigSub taskCfg) {
        // The limit counts every stored entry, so once ten are kept new tasks are dropped silently
        // until some are deleted.
        if (cacheAvailable && mSpEditor != null && mContextSp.getAll().size() < 10)//最多支持存储10个
        {
            // Only tasks whose taskType is "1", ignoring case, are cached, and an id already
            // present is never overwritten.
            if (taskCfg != null && taskCfg.taskType.compareToIgnoreCase("1") == 0) {
                if (!mContextSp.contains(taskId)) {
                    mSpEditor.putString(taskId, taskCfg.generateJsonString());
                    mSpEditor.commit();
                }
            }
        }
    }

    public void delTask(String taskId) {
        if (cacheAvailable && mSpEditor != null && mContextSp != null && mContextSp.contains(taskId)) {
            mSpEditor.remove(taskId);
            mSpEditor.commit();
        }
    }


    public ArrayList<TaskConfigSub> getAllTask() {
        if (cacheAvailable && mContextSp != null && mSpEditor != null) {
            Map<String, String> map = (Map<String, String>) mContextSp.getAll();
            Iterator iter = map.keySet().iterator();
            String key;
            long now = System.currentTimeMillis();
            ArrayList<TaskConfigSub> taskArray = new ArrayList<>();
            while (iter.hasNext()) {
                key = (String) iter.next();
                String value = mContextSp.getString(key, "");
                if (value.length() < 1) {
                    delTask(key);
                    continue;
                }
                try {
                    JSONObject jsonOBJ = new JSONObject(value);
                    TaskConfigSub tk = new TaskConfigSub();
                    if (tk.parseJson(jsonOBJ)) {
                        long createTime = tk.releaseTime;
                        // Example: releaseTime 1,000,000 ms with the default lifetime keeps the
                        // task while now is below 260,200,000 ms; entries failing parseJson also
                        // fall through to the delete.
                        if ((createTime + expiredTime * 1000) > now) {
                            taskArray.add(tk);
                            continue;
                        }
                    }
                    delTask(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return taskArray;
        }
        return null;
    }

    public void init() {
        if (TransceiverManager.getInstance().getControlConfig().getTaskCacheAvailable()) {
            cacheAvailable = true;
            expiredTime = TransceiverManager.getInstance().getControlConfig().getTaskStorageTime();
        }

        // Without an app context the preferences stay null even when caching is enabled, and every
        // method stays a no-op.
        if (TransceiverManager.getInstance().getAppContext() != null && cacheAvailable) {
            mContextSp = TransceiverManager.getInstance().getAppContext().getSharedPreferences("enqTaskList", Context.MODE_PRIVATE);
            mSpEditor = mContextSp.edit();
        }
    }

}
