// Stand-in for the GCloud core SDK (com.tencent.gcloud.GCloud), a native engine outside the app.
package com.tencent.gcloud;

import android.content.Context;

/** The core singleton; initialize keeps the application context the GCloud plugins share. */
public final class GCloud {
    public static final GCloud Instance = new GCloud();

    private volatile Context context;

    private GCloud() {}

    /** Returns 0 once initialized; a null context is rejected with -1. */
    public int initialize(Context context) {
        if (context == null) {
            return -1;
        }
        this.context = context.getApplicationContext();
        return 0;
    }

    public Context getContext() {
        return context;
    }
}
