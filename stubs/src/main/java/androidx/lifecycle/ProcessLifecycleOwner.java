/*
 * Stand-in for lifecycle-process's ProcessLifecycleOwner (not served for the 2.0.0 line): the process
 * is STARTED while any activity is started and RESUMED while any is resumed. init is called by
 * ProcessLifecycleOwnerInitializer, the manifest's provider, as in the library.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner sInstance = new ProcessLifecycleOwner();
    private final LifecycleRegistry mRegistry = new LifecycleRegistry(this);
    private int mStarted;
    private int mResumed;
    private boolean mAttached;

    public static LifecycleOwner get() {
        return sInstance;
    }

    static void init(Context context) {
        sInstance.attach(context);
    }

    private synchronized void attach(Context context) {
        if (mAttached) return;
        mAttached = true;
        mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) {
                if (++mStarted == 1) mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            }

            public void onActivityResumed(Activity a) {
                if (++mResumed == 1) mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            }

            public void onActivityPaused(Activity a) {
                if (--mResumed == 0) mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            }

            public void onActivityStopped(Activity a) {
                if (--mStarted == 0) mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }

            public void onActivityCreated(Activity a, Bundle b) {}

            public void onActivitySaveInstanceState(Activity a, Bundle b) {}

            public void onActivityDestroyed(Activity a) {}
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        return mRegistry;
    }
}
