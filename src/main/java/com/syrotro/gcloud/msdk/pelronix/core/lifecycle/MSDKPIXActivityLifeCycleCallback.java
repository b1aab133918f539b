/* Forwards the game activity's Application lifecycle callbacks to the dispatcher; the current activity follows resumes. */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

public class MSDKPIXActivityLifeCycleCallback implements Application.ActivityLifecycleCallbacks {
    private static boolean isGame(Activity activity) {
        return activity == MSDKPlatform.getActivity();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isGame(activity)) MSDKPIXLifeCycleDispatcher.getInstance().onStart();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MSDKPlatform.setActivityCur(activity);
        if (isGame(activity)) MSDKPIXLifeCycleDispatcher.getInstance().onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isGame(activity)) MSDKPIXLifeCycleDispatcher.getInstance().onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isGame(activity)) MSDKPIXLifeCycleDispatcher.getInstance().onStop();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (isGame(activity)) MSDKPIXLifeCycleDispatcher.getInstance().onSaveInstanceState(bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isGame(activity)) MSDKPIXLifeCycleDispatcher.getInstance().onDestroy();
    }
}
