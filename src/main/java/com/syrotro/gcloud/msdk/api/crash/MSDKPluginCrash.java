/*
 * Routes crash-reporting calls for a named channel to a plugin object that is loaded by reflection
 * and cached per channel. Each public method first resolves the plugin on the calling thread
 * through getCrashInstance, so class-loading and construction failures reach the caller as checked
 * exceptions. It then posts the actual CrashInterface call to the main thread through
 * ThreadUtils.runOnMainThread. The static crashPlugins map is the only shared state, and each
 * channel keeps one instance for the life of the class.
 */
package com.syrotro.gcloud.msdk.api.crash;

import com.syrotro.gcloud.msdk.core.crash.CrashInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import util.StringUtils;

public class MSDKPluginCrash {

    /**
     * Maps a channel name to its plugin. An entry is added only after construction and the cast
     * both succeed, so a failed load is tried again on the next call.
     */
    private static HashMap<String, CrashInterface> crashPlugins = new HashMap<String, CrashInterface>();

    /**
     * Returns the cached plugin, or builds one from a class name made of a fixed package prefix,
     * the channel and the suffix Crash, so channel Foo gives
     * com.syrotro.gcloud.msdk.pelronix.crash.FooCrash. A class without a public no-argument constructor
     * throws here, one not implementing CrashInterface throws ClassCastException, and in neither
     * case is anything cached.
     */
    private static synchronized Object getCrashInstance(String channel) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        CrashInterface crashInterface = crashPlugins.get(channel);
        if (crashInterface == null) {
            crashInterface = (CrashInterface)newInstance(StringUtils.concat("com.syrotro.gcloud.msdk.pelronix.crash.", channel, "Crash"));
            crashPlugins.put(channel, crashInterface);
            return crashInterface;
        } else {
            return crashInterface;
        }
    }

    public static void init(String channel) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Resolving here rather than inside the runnable keeps the reflection exceptions on the
        // caller's thread. The runnable only ever sees an instance that already exists, and the
        // other public methods follow the same order.
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(channel);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.init();
            }
        });
    }

    public static void logInfo(String channel, final int type, final String tag, final String log) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(channel);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.logInfo(type, tag, log);
            }
        });
    }

    private static Object newInstance(String channel) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return Class.forName(channel).getConstructor().newInstance();
    }

    public static void reportException(String channel, final int type, final String name, final String reason, final String stack, final HashMap<String, String> extraInfo) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(channel);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.reportException(type, name, reason, stack, extraInfo);
            }
        });
    }

    public static void setUserId(String channel, final String id) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(channel);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.setUserId(id);
            }
        });
    }

    public static void setUserValue(String channel, final String key, final String value) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(channel);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.setUserValue(key, value);
            }
        });
    }
}
