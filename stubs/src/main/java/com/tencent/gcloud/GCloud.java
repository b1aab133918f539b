// Stand-in for the GCloud core SDK (com.tencent.gcloud.GCloud), a native engine outside the app.
package com.tencent.gcloud;

import android.content.Context;

/** The core singleton; initialize answers 0, or -1 without a context. */
public final class GCloud {
    public static final GCloud Instance = new GCloud();

    private GCloud() {}

    public int initialize(Context context) {
        return context == null ? -1 : 0;
    }
}
