/*
 * Finds the current Activity of whichever game engine hosts the SDK, using reflection on each
 * engine's known class. gameType chooses which engine to ask. When no type is set, each engine is
 * tried in turn, but only on the first such call. A found Activity is cached through a weak
 * reference and reused until it is collected.
 */
package com.dravovik.crashsight.proguard;

import android.app.Activity;
import android.util.Log;

import com.dravovik.crashsight.CrashSightStrategy;

import java.lang.ref.WeakReference;

public final class ActivityFinder {
    /**
     * 1 selects Cocos, 2 Unity, 3 the ue4 GameActivity and 4 the unreal GameActivity; any other
     * value uses the one-time fallback probe.
     */
    private static int gameType = 0;
    /**
     * A weak reference lets the Activity be collected; once cleared, the next getActivity call
     * searches again.
     */
    private static WeakReference<Activity> cachedActivity = null;
    /**
     * Never reset, so after one failed fallback probe, later calls with an unset type return only
     * what the cache still holds.
     */
    private static boolean triedFallback = false;

    public static void setGameType(int type) {
        gameType = type;
    }

    private static Activity findUnityActivity() {
        try {
            Object activityObj = CrashSightStrategy.ReflectionUtil.getStaticField("com.unity3d.player.UnityPlayer", "currentActivity", null);
            // A null result or an object that is not an Activity both yield null.
            if (activityObj != null && (activityObj instanceof Activity)) {
                return (Activity) activityObj;
            }
        } catch (Exception e) {
            Log.w("[CrashSight]", "Failed to get activity of Unity.");
        }
        return null;
    }

    private static Activity findCocosActivity() {
        try {
            Object activityObj = CrashSightStrategy.ReflectionUtil.invokeStaticMethod("org.cocos2dx.lib.Cocos2dxActivity", "getContext", null);
            if (activityObj != null && (activityObj instanceof Activity)) {
                return (Activity) activityObj;
            }
        } catch (Exception e) {
            Log.w("[CrashSight]", "Failed to get activity of Cocos.");
        }
        return null;
    }

    private static Activity findUe4Activity() {
        try {
            Object activityObj = CrashSightStrategy.ReflectionUtil.invokeStaticMethod("com.epicgames.ue4.GameActivity", "Get", null);
            if (activityObj != null && (activityObj instanceof Activity)) {
                return (Activity) activityObj;
            }
        } catch (Exception e) {
            Log.w("[CrashSight]", "Failed to get activity of Unreal.");
        }
        return null;
    }

    private static Activity findUnrealActivity() {
        try {
            Object activityObj = CrashSightStrategy.ReflectionUtil.invokeStaticMethod("com.epicgames.unreal.GameActivity", "Get", null);
            if (activityObj != null && (activityObj instanceof Activity)) {
                return (Activity) activityObj;
            }
        } catch (Exception e) {
            Log.w("[CrashSight]", "Failed to get activity of Unreal.");
        }
        return null;
    }

    public static Activity getActivity() {
        Activity maybeActivity;
        // Reflection runs only when there is no cache or the cached Activity has been collected.
        if (cachedActivity == null || cachedActivity.get() == null) {
            Activity activity = null;
            switch (gameType) {
                case 1:
                    activity = findCocosActivity();
                    break;
                case 2:
                    activity = findUnityActivity();
                    break;
                case 3:
                    Log.w("[CrashSight]", "trying :com.epicgames.ue4.GameActivity");
                    activity = findUe4Activity();
                    break;
                case 4:
                    Log.w("[CrashSight]", "trying :com.epicgames.unreal.GameActivity");
                    activity = findUnrealActivity();
                    break;
                default:
                    Log.w("[CrashSight]", "Game type has not been set.");
                    // Probe each known engine only once
                    if (!triedFallback) {
                        triedFallback = true;
                        Log.w("[CrashSight]", "Trying :com.epicgames.ue4.GameActivity");
                        activity = findUe4Activity();
                        if (activity == null) {
                            Log.w("[CrashSight]", "Trying :com.epicgames.unreal.GameActivity");
                            activity = findUnrealActivity();
                            if (activity == null) {
                                Log.w("[CrashSight]", "Trying :com.unity3d.player.UnityPlayer");
                                activity = findUnityActivity();
                                if (activity == null) {
                                    Log.w("[CrashSight]", "Trying :org.cocos2dx.lib.Cocos2dxActivity");
                                    activity = findCocosActivity();
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
            // A failed lookup leaves the old reference in place, so the method then returns its
            // cleared value, null.
            if (activity != null) {
                cachedActivity = new WeakReference<>(activity);
            }
        }
        if (cachedActivity != null) {
            maybeActivity = cachedActivity.get();
        } else {
            maybeActivity = null;
        }
        return maybeActivity;
    }
}
