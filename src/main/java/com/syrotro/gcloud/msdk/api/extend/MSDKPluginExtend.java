/*
 * Calls any named method on a per-channel extension plugin loaded by reflection and returns its
 * String result on the calling thread. getExtendInstance builds the plugin once per channel with a
 * String constructor and caches it in extendPlugins.
 */
package com.syrotro.gcloud.msdk.api.extend;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import util.StringUtils;

public class MSDKPluginExtend {

    private static HashMap<String, Object> extendPlugins = new HashMap<String, Object>();

    /**
     * The cache key is channel alone, so gameChannel reaches the constructor only on the first
     * call for a channel. Later calls with a different value reuse that first instance.
     */
    private static synchronized Object getExtendInstance(String channel, String gameChannel) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Object extend = extendPlugins.get(channel);
        if (extend == null) {
            extend = newInstance(StringUtils.concat("com.syrotro.gcloud.msdk.pelronix.extend.", channel, "Extend"), gameChannel);
            extendPlugins.put(channel, extend);
            return extend;
        } else {
            return extend;
        }
    }

    // key names the method of the extend plugin that gets called with (message, extra)
    public static String invoke(String channel, String key, String message, String extra) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Object extend = getExtendInstance(channel, extra);
        // The target must be a public method taking two Strings. A non-String return value throws
        // ClassCastException, and extra also served as the constructor argument when the plugin
        // was first built.
        return (String) extend.getClass().getMethod(key, String.class, String.class).invoke(extend, message, extra);
    }

    private static Object newInstance(String channel, String gameChannel) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return Class.forName(channel).getConstructor(String.class).newInstance(gameChannel);
    }
}
