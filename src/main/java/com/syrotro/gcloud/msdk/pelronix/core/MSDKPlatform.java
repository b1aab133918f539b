/*
 * The activities the SDK works with: the game's activity (the first one the lifecycle bridge sees)
 * and the current one (the SDK's own screens set themselves), and the permission answers the
 * permission screen forwards to whoever asked.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;

import java.lang.ref.WeakReference;

public final class MSDKPlatform {
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static WeakReference<Activity> activityCur = new WeakReference<>(null);

    private MSDKPlatform() {}

    public static Activity getActivity() {
        return activity.get();
    }

    /** Sets the game's activity (it is also the current one until another is set). */
    public static void setActivity(Activity a) {
        activity = new WeakReference<>(a);
        activityCur = new WeakReference<>(a);
    }

    public static Activity getActivityCur() {
        Activity cur = activityCur.get();
        return cur != null && !cur.isFinishing() ? cur : activity.get();
    }

    public static void setActivityCur(Activity a) {
        activityCur = new WeakReference<>(a);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPIXLifeCycleDispatcher.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
