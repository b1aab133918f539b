/*
 * Base of the MSDK result and info beans: fills the public fields annotated with JsonProp (int,
 * long, double, float, boolean, String) and JsonList (a list of the array's values) from a JSON object, and
 * writes them back with toJSONString.
 */
package com.syrotro.gcloud.msdk.tools.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class JsonSerializable {
    public JsonSerializable() {}

    public JsonSerializable(JSONObject jo) {
        fromJSON(jo);
    }

    public JsonSerializable(String jsonString) throws JSONException {
        fromJSON(new JSONObject(jsonString));
    }

    private void fromJSON(JSONObject jo) {
        if (jo == null) {
            return;
        }
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    JsonProp prop = f.getAnnotation(JsonProp.class);
                    JsonList list = f.getAnnotation(JsonList.class);
                    if (prop != null && jo.has(prop.value())) {
                        f.setAccessible(true);
                        Class<?> t = f.getType();
                        String k = prop.value();
                        if (t == int.class) f.setInt(this, jo.optInt(k));
                        else if (t == long.class) f.setLong(this, jo.optLong(k));
                        else if (t == double.class) f.setDouble(this, jo.optDouble(k));
                        else if (t == float.class) f.setFloat(this, (float) jo.optDouble(k));
                        else if (t == boolean.class) f.setBoolean(this, jo.optBoolean(k));
                        else if (t == String.class) f.set(this, jo.optString(k));
                    } else if (list != null && jo.optJSONArray(list.value()) != null) {
                        JSONArray a = jo.optJSONArray(list.value());
                        List<Object> values = new ArrayList<>();
                        for (int i = 0; i < a.length(); i++) values.add(a.opt(i));
                        f.setAccessible(true);
                        f.set(this, values);
                    }
                } catch (IllegalAccessException ignored) {
                    // a field that cannot be written keeps its default
                }
            }
        }
    }

    public String toJSONString() throws JSONException {
        JSONObject jo = new JSONObject();
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                JsonProp prop = f.getAnnotation(JsonProp.class);
                JsonList list = f.getAnnotation(JsonList.class);
                if ((prop == null && list == null) || Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(this);
                    jo.put(prop != null ? prop.value() : list.value(), v instanceof List ? new JSONArray((List<?>) v) : v);
                } catch (IllegalAccessException ignored) {
                    // skipped
                }
            }
        }
        return jo.toString();
    }
}
