/*
 * The MSDK core's lifecycle observer: each event's parameters go into the parameter store, the JS
 * core is told, and the plugin observers from MSDKConfig.ini get the event.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.api.lifecycle.MSDKPIXPluginLifeCycleManager;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine.LifeCycleMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class LifeCycleNative implements ILifeCycle {
    private static void post(LifeCycleMethod method, HashMap<String, Object> params) {
        MSDKPIXLifeCycleManager.cacheMethod(method, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(method);
        MSDKPIXPluginLifeCycleManager.registerChannel();
        MSDKPIXPluginLifeCycleManager.executeLifecycle(method, params);
    }

    private static HashMap<String, Object> with(String key, Object value) {
        HashMap<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    @Override
    public void onCreate(Bundle bundle) {
        post(LifeCycleMethod.onActivityCreated, with("bundle", bundle));
    }

    @Override
    public void onNewIntent(Intent intent) {
        post(LifeCycleMethod.onNewIntent, with("intent", intent));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HashMap<String, Object> m = with("intent", data);
        m.put("requestCode", requestCode);
        m.put("resultCode", resultCode);
        post(LifeCycleMethod.onActivityResult, m);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        HashMap<String, Object> m = with("requestCode", requestCode);
        m.put("permissions", permissions == null ? null : new ArrayList<>(Arrays.asList(permissions)));
        ArrayList<Integer> grants = new ArrayList<>();
        if (grantResults != null) for (int g : grantResults) grants.add(g);
        m.put("grantResults", grants);
        post(LifeCycleMethod.onRequestPermissionsResult, m);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        post(LifeCycleMethod.onActivitySaveInstanceState, with("bundle", bundle));
    }

    @Override
    public void onStart() {
        post(LifeCycleMethod.onActivityStarted, new HashMap<>());
    }

    @Override
    public void onResume() {
        post(LifeCycleMethod.onActivityResumed, new HashMap<>());
    }

    @Override
    public void onPause() {
        post(LifeCycleMethod.onActivityPaused, new HashMap<>());
    }

    @Override
    public void onStop() {
        post(LifeCycleMethod.onActivityStopped, new HashMap<>());
    }

    @Override
    public void onDestroy() {
        post(LifeCycleMethod.onActivityDestroyed, new HashMap<>());
    }
}
