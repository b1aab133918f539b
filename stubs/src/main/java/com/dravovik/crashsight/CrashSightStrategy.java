/*
 * Stand-in for the CrashSight SDK's strategy class; only its reflection and hex helpers are used.
 */
package com.dravovik.crashsight;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CrashSightStrategy {
    public static final class ReflectionUtil {
        /** Reads a static field of the named class; obj is the instance for non-static fields. */
        public static Object getStaticField(String className, String fieldName, Object obj) throws Exception {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        }

        /** Calls a static method without parameters, or with args' runtime types. */
        public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
            Class<?>[] types = new Class<?>[args == null ? 0 : args.length];
            for (int i = 0; i < types.length; i++) {
                types[i] = args[i].getClass();
            }
            Method method = Class.forName(className).getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        }

        public static String toHex(byte[] bytes) {
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return sb.toString();
        }
    }
}
