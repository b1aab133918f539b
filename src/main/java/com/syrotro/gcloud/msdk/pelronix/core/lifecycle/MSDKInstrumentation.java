/* The Instrumentation the lifecycle manager can put in place of the activity's own. */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.app.Instrumentation;

public class MSDKInstrumentation extends Instrumentation {
    private final Activity activity;

    public MSDKInstrumentation(Activity activity) {
        this.activity = activity;
    }
}
