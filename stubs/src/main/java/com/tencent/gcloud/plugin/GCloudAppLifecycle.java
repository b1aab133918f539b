// Stand-in for the GCloud core's activity-lifecycle dispatcher (com.tencent.gcloud.plugin.GCloudAppLifecycle).
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers are added by class name (instantiated with their no-argument constructor) and each
 * lifecycle call is passed to every observer that declares a public method of the same name and
 * parameter types.
 */
public final class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private final List<Object> observers = new CopyOnWriteArrayList<>();

    private GCloudAppLifecycle() {}

    public static GCloudAppLifecycle getInstance() {
        return Instance;
    }

    /** Throws ReflectiveOperationException when the class is absent or cannot be built. */
    public void addObserverByName(String className) throws ReflectiveOperationException {
        Class<?> type = Class.forName(className);
        for (Object observer : observers) {
            if (observer.getClass() == type) {
                return;
            }
        }
        observers.add(type.getDeclaredConstructor().newInstance());
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        dispatch("onCreate", new Class<?>[] {Activity.class, Bundle.class}, activity, savedInstanceState);
    }

    public void onStart() { dispatch("onStart", new Class<?>[0]); }

    public void onRestart() { dispatch("onRestart", new Class<?>[0]); }

    public void onResume() { dispatch("onResume", new Class<?>[0]); }

    public void onPause() { dispatch("onPause", new Class<?>[0]); }

    public void onStop() { dispatch("onStop", new Class<?>[0]); }

    public void onDestroy() { dispatch("onDestroy", new Class<?>[0]); }

    public void onNewIntent(Intent intent) {
        dispatch("onNewIntent", new Class<?>[] {Intent.class}, intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch("onActivityResult", new Class<?>[] {int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch("onRequestPermissionsResult", new Class<?>[] {int.class, String[].class, int[].class},
                requestCode, permissions, grantResults);
    }

    private void dispatch(String name, Class<?>[] types, Object... args) {
        for (Object observer : observers) {
            Method method;
            try {
                method = observer.getClass().getMethod(name, types);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(observer, args);
            } catch (ReflectiveOperationException e) {
                android.util.Log.w("GCloudAppLifecycle", name + " failed in " + observer.getClass().getName(), e);
            }
        }
    }
}
