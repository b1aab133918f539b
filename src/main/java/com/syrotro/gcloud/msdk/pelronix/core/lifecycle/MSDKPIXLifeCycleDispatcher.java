/*
 * Hands the game activity's lifecycle to the registered observers (the core's LifeCycleNative and
 * any others); a received intent is stored for the JS core (as onNewIntent) and announced to it.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MSDKPIXLifeCycleDispatcher {
    private static final MSDKPIXLifeCycleDispatcher INSTANCE = new MSDKPIXLifeCycleDispatcher();
    private final CopyOnWriteArrayList<ILifeCycle> lifeCycles = new CopyOnWriteArrayList<>();

    public static MSDKPIXLifeCycleDispatcher getInstance() {
        return INSTANCE;
    }

    public void registerLifeCycle(ILifeCycle lifeCycle) {
        if (lifeCycle != null && !lifeCycles.contains(lifeCycle)) lifeCycles.add(lifeCycle);
    }

    public void onCreate(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        for (ILifeCycle l : lifeCycles) l.onCreate(extras);
    }

    public void onNewIntent(Intent intent) {
        for (ILifeCycle l : lifeCycles) l.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifeCycle l : lifeCycles) l.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ILifeCycle l : lifeCycles) l.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onSaveInstanceState(Bundle bundle) {
        for (ILifeCycle l : lifeCycles) l.onSaveInstanceState(bundle);
    }

    public void onStart() {
        for (ILifeCycle l : lifeCycles) l.onStart();
    }

    public void onResume() {
        for (ILifeCycle l : lifeCycles) l.onResume();
    }

    public void onPause() {
        for (ILifeCycle l : lifeCycles) l.onPause();
    }

    public void onStop() {
        for (ILifeCycle l : lifeCycles) l.onStop();
    }

    public void onDestroy() {
        for (ILifeCycle l : lifeCycles) l.onDestroy();
    }

    /** Keeps the intent for the JS core (getParameterObject("intent", onNewIntent)) and tells it. */
    public void onReceiveIntent(Intent intent) {
        if (intent == null) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("intent", intent);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onNewIntent, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onNewIntent);
    }
}
