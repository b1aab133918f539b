/*
 * Calls a method by name and parameter types (for settings a platform version may lack); a missing
 * method or a failing call is logged and yields null.
 */
package util;

import android.util.Log;

public final class InterceptRule {
    public static Object invokeMethod(Object target, String name, Class<?>[] paramTypes, Object... args) {
        try {
            return target.getClass().getMethod(name, paramTypes).invoke(target, args);
        } catch (Throwable e) {
            Log.w("InterceptRule", "invokeMethod " + name + " failed: " + e);
            return null;
        }
    }
}
