package com.tencent.gcloud.gpm.utils;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Map;

public class ActivityHelper {
    /** The activity the app shows now (the first one not paused), null when none. */
    public static Activity getCurrentActivity() {
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object at = atClass.getMethod("currentActivityThread").invoke(null);
            Field f = atClass.getDeclaredField("mActivities");
            f.setAccessible(true);
            for (Object record : ((Map<?, ?>) f.get(at)).values()) {
                Class<?> rc = record.getClass();
                Field paused = rc.getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    Field act = rc.getDeclaredField("activity");
                    act.setAccessible(true);
                    return (Activity) act.get(record);
                }
            }
        } catch (Exception e) {
            GPMLogger.d("getCurrentActivity: " + e.getMessage());
        }
        return null;
    }

    /** Class name of the current activity, "" when none. */
    public static String getCurrentActivityName() {
        Activity activity = getCurrentActivity();
        return activity == null ? "" : activity.getClass().getName();
    }
}
