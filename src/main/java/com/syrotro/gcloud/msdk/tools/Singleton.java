/*
 * Keeps one instance per class in a concurrent map, created on first request by reflection, either
 * with the no-argument constructor or with a single String argument. Remove drops the cached
 * instance so the next request builds a new one. Reflection failures are logged or printed and
 * make the getter return null without caching anything.
 */
package com.syrotro.gcloud.msdk.tools;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Singleton {

    private static final ConcurrentMap<Class, Object> map = new ConcurrentHashMap<Class, Object>();

    public static <T> void Remove(Class<T> c) {
        map.remove(c);
    }

    public static <T> T getSingleton(Class<T> c) {
        Object s = map.get(c);
        if (s == null) {
            try {
                synchronized (map) {
                    s = map.get(c);
                    if (s == null) {
                        s = c.newInstance();
                        map.put(c, s);
                    }
                }
            } catch (InstantiationException e) {
                MSDKLog.e("", e.getMessage());
            } catch (IllegalAccessException e) {
                MSDKLog.e("", e.getMessage());
            }
        }
        return (T) s;
    }
    /**
     * The key is used only when the instance is first created; later calls with any key return the
     * cached object.
     */
    public static <T> T getSingleton(Class<T> c, String key) {
        Object s = map.get(c);
        if (s == null) {
            try {
                synchronized (map) {
                    s = map.get(c);
                    if (s == null) {
                        s = c.getDeclaredConstructor(String.class).newInstance(key);
                        map.put(c, s);
                    }
                }
            } catch (InstantiationException e) {
                MSDKLog.e("", e.getMessage());
            } catch (IllegalAccessException e) {
                MSDKLog.e("", e.getMessage());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return (T) s;
    }
}
