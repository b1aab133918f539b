/*
 * Stand-in for the CrashSight SDK's record store: record lists per type kept as JSON in shared
 * preferences, an in-memory cache per type and key, and boolean flags keyed "<id>_<recordKey>".
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecordStore {
    public static int sourceId = 1;
    private final SharedPreferences preferences;
    private final String recordKey;
    private final Map<Integer, Map<String, CrashRecord>> cache = new HashMap<>();

    public RecordStore(Context context, String recordKey) {
        this.preferences = context.getSharedPreferences("crashsight_records", Context.MODE_PRIVATE);
        this.recordKey = recordKey;
    }

    public static String getRecordKey(RecordStore store) {
        return store.recordKey;
    }

    public static Map<Integer, Map<String, CrashRecord>> getRecordCache(RecordStore store) {
        return store.cache;
    }

    public static SharedPreferences getPreferences(RecordStore store) {
        return store.preferences;
    }

    public static boolean readFlag(RecordStore store, int id) {
        return store.preferences.getBoolean(id + "_" + store.recordKey, false);
    }

    public static List<CrashRecord> loadRecords(RecordStore store, int type) throws JSONException {
        String json = store.preferences.getString("records_" + type, null);
        if (json == null) {
            return null;
        }
        JSONArray array = new JSONArray(json);
        List<CrashRecord> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            CrashRecord r = new CrashRecord();
            r.type = o.getInt("type");
            r.sourceId = o.getInt("sourceId");
            r.key = o.optString("key", null);
            r.sdkVersion = o.optString("sdkVersion", null);
            r.appVersion = o.optString("appVersion", null);
            r.time = o.getLong("time");
            r.count = o.getInt("count");
            list.add(r);
        }
        return list;
    }

    public static void saveRecords(RecordStore store, int type, List<CrashRecord> records) throws JSONException {
        JSONArray array = new JSONArray();
        for (CrashRecord r : records) {
            array.put(new JSONObject().put("type", r.type).put("sourceId", r.sourceId).put("key", r.key)
                    .put("sdkVersion", r.sdkVersion).put("appVersion", r.appVersion).put("time", r.time)
                    .put("count", r.count));
        }
        store.preferences.edit().putString("records_" + type, array.toString()).commit();
    }
}
