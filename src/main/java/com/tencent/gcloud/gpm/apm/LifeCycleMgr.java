package com.tencent.gcloud.gpm.apm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

/** Counts started activities and tells the observers when the app enters or leaves the foreground. */
public class LifeCycleMgr implements Application.ActivityLifecycleCallbacks {
    private final List<ActivityStatusChangedInterface> mObservers;
    private int mStarted;

    private LifeCycleMgr(List<ActivityStatusChangedInterface> observers) {
        mObservers = new ArrayList<ActivityStatusChangedInterface>(observers);
    }

    public static void registerLifeCycle(Context context, List<ActivityStatusChangedInterface> observers) {
        Application app = ApplicationProvider.get(context);
        if (app != null) app.registerActivityLifecycleCallbacks(new LifeCycleMgr(observers));
    }

    private void notifyAll(boolean foreground) {
        GPMNativeHelper.postForeground(foreground);
        for (ActivityStatusChangedInterface o : mObservers) {
            if (o != null) o.onActivityStatusChanged(foreground);
        }
    }

    @Override public void onActivityStarted(Activity activity) { if (mStarted++ == 0) notifyAll(true); }
    @Override public void onActivityStopped(Activity activity) { if (mStarted > 0 && --mStarted == 0) notifyAll(false); }
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
