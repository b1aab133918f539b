/*
 * Reads system properties through the hidden android.os.SystemProperties.
 */
package com.belmeno.mgpa.toolkit.util;

public final class SysProperty {
    public static String getProp(String key) {
        return getProp(key, "");
    }

    /** The property's value, or def when it is unset or cannot be read. */
    public static String getProp(String key, String def) {
        if (key == null || key.isEmpty()) {
            return def;
        }
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, def);
            return value == null || "".equals(value) ? def : (String) value;
        } catch (Throwable e) {
            return def;
        }
    }
}
