/*
 * Base of the MSDK result and info beans: fills the public fields annotated with JsonProp (int,
 * long, double, float, boolean, String; with JsonList, a list of beans of that class from the
 * key's array) from a JSON object, and writes them back with toJSONString.
 */
package com.syrotro.gcloud.msdk.tools.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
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
                        if (list != null) {
                            // each element is built as the JsonList class, named in the bean's package
                            Constructor<?> make = Class.forName(c.getPackage().getName() + "." + list.value())
                                    .getConstructor(JSONObject.class);
                            JSONArray a = jo.optJSONArray(k);
                            ArrayList<Object> values = new ArrayList<>();
                            for (int i = 0; a != null && i < a.length(); i++) values.add(make.newInstance(a.optJSONObject(i)));
                            f.set(this, values);
                        } else if (t == int.class) f.setInt(this, jo.optInt(k));
                        else if (t == long.class) f.setLong(this, jo.optLong(k));
                        else if (t == double.class) f.setDouble(this, jo.optDouble(k));
                        else if (t == float.class) f.setFloat(this, (float) jo.optDouble(k));
                        else if (t == boolean.class) f.setBoolean(this, jo.optBoolean(k));
                        else if (t == String.class) f.set(this, jo.optString(k));
                    }
                } catch (ReflectiveOperationException ignored) {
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
                if (prop == null || Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(this);
                    if (v instanceof List) {
                        JSONArray a = new JSONArray();
                        for (Object e : (List<?>) v) {
                            a.put(e instanceof JsonSerializable ? new JSONObject(((JsonSerializable) e).toJSONString()) : e);
                        }
                        v = a;
                    }
                    jo.put(prop.value(), v);
                } catch (IllegalAccessException ignored) {
                    // skipped
                }
            }
        }
        return jo.toString();
    }
}
