/*
 * Tracks the device's fold posture as FLAT 0, HALF_FOLD 1, FOLD 2 or UNKNOWN -1 in one shared
 * instance, and tells one static listener only when that value changes. The activity start and
 * configuration-change hooks ask WindowLayoutFoldDetector when it is supported and the cloud
 * config is not enabled, and otherwise ask LegacyFoldDetector. When neither applies,
 * onActivityStart instead registers a window-layout tracker whose callback runs on the main thread
 * through MyExecutor. onActivityStop removes that callback. All hooks catch every Throwable, so a
 * detector failure only prints a stack trace.
 */
package com.belmeno.mgpa.foldscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belmeno.mgpa.foldscreen.cloud.FoldCloudConfig;
import com.belmeno.mgpa.foldscreen.impl.FoldDeviceDetector;
import com.belmeno.mgpa.foldscreen.impl.LegacyFoldDetector;
import com.belmeno.mgpa.foldscreen.impl.WindowLayoutFoldDetector;

import h4.a_2;

import app.window.fold.b_2;
import app.window.fold.c_2;
import app.window.fold.g_2;
import app.window.fold.h_2;
import app.window.fold.k_2;

import java.util.List;
import java.util.concurrent.Executor;

public class FoldScreenHelper {
    public static final FoldScreenHelper INSTANCE = new FoldScreenHelper();
    public static final int STATUS_FLAT = 0;
    public static final int STATUS_FOLD = 2;
    public static final int STATUS_HALF_FOLD = 1;
    private static final String TAG = "MGPA-FoldScreen";
    public static final int UNKNOWN = -1;

    /**
     * Static and single: registering a new listener replaces the old one, and null stops
     * notifications.
     */
    private static OnFoldChangeNotifier mListener;
    private Context mAppContext = null;
    /**
     * Starts at UNKNOWN, so the first real state read always reaches the listener.
     */
    private int mFoldStatus = UNKNOWN;

    private final MyExecutor mExecutor = new MyExecutor();
    private a_2 windowInfoTracker;
    private final LayoutStateChangeCallback layoutStateChangeCallback = new LayoutStateChangeCallback();

    public static class MyExecutor implements Executor {
        Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            // Posting to the main looper makes tracker callbacks, and so notifyFoldChange, run on
            // the main thread.
            mHandler.post(r);
        }
    }

    private FoldScreenHelper() {
    }

    public static FoldScreenHelper getInstance() {
        return INSTANCE;
    }

    private void notifyFoldChange(int i) {
        Log.d(TAG, "notifyFoldChange: new state: " + i + ", old state: " + this.mFoldStatus);
        // Equal states are dropped, so repeated reports of the same posture notify only once.
        if (i != this.mFoldStatus) {
            this.mFoldStatus = i;
            if (mListener != null) {
                mListener.onFoldChange(i);
            }
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public int getFoldStatus() {
        return mFoldStatus;
    }

    public void init(Context applicationContext) {
        if (applicationContext != null) {
            // Keeps the application context rather than the passed one; null input leaves the old
            // value.
            mAppContext = applicationContext.getApplicationContext();
        }
    }

    public boolean isFoldDevice() {
        return FoldDeviceDetector.isSupported();
    }

    public void onActivityConfigurationChange(Activity activity, Configuration newConfig) {
        try {
            // Only the two detectors are used here; newConfig is not read, and the tracker path is
            // left to its own callback.
            if (WindowLayoutFoldDetector.isSupported() && !FoldCloudConfig.config.isEnabled()) {
                notifyFoldChange(WindowLayoutFoldDetector.statusOf(activity));
            } else if (LegacyFoldDetector.isSupported()) {
                notifyFoldChange(LegacyFoldDetector.statusOf(activity));
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void onActivityStart(Activity activity) {
        try {
            if (WindowLayoutFoldDetector.isSupported() && !FoldCloudConfig.config.isEnabled()) {
                notifyFoldChange(WindowLayoutFoldDetector.statusOf(activity));
            } else if (LegacyFoldDetector.isSupported()) {
                notifyFoldChange(LegacyFoldDetector.statusOf(activity));
            } else {
                h_2.a.getClass();
                b_2 trackerSource = g_2.a(activity);
                if (this.windowInfoTracker != null) {
                    this.windowInfoTracker.b(this.layoutStateChangeCallback);
                }
                // Each start on this path builds a new tracker and replaces the stored reference,
                // which onActivityStop later uses.
                this.windowInfoTracker = new a_2(trackerSource);
                this.windowInfoTracker.a(activity, this.mExecutor, this.layoutStateChangeCallback);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void onActivityStop(Activity activity) {
        try {
            // Null when no start ever took the tracker path, so stop then does nothing.
            if (this.windowInfoTracker != null) {
                this.windowInfoTracker.b(this.layoutStateChangeCallback);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void registerFoldChangeListener(OnFoldChangeNotifier l) {
        mListener = l;
    }

    public class LayoutStateChangeCallback implements i0.a_2 {
        @Override
        public void accept(Object o) {
            accept((k_2) o);
        }

        public void accept(k_2 windowLayoutInfo) {
            try {
                List displayFeatures = windowLayoutInfo.a;
                // Starting from the current status means an unrecognized state string keeps it,
                // and notifyFoldChange then does nothing.
                int i = mFoldStatus;
                if (!displayFeatures.isEmpty()) {
                    // Only the first display feature is read; any others are ignored.
                    c_2 foldingFeature = (c_2) displayFeatures.get(0);
                    if (foldingFeature != null) {
                        String state = (String) foldingFeature.c.c;
                        if ("FLAT".equals(state)) {
                            i = 0;
                        } else if ("HALF_OPENED".equals(state)) {
                            i = 1;
                        }
                    }
                } else {
                    // 没有折叠特征时视为折叠状态
                    i = 2;
                }
                // An empty feature list maps to FOLD (2), e.g. an empty list while FLAT notifies
                // the listener with 2.
                notifyFoldChange(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
