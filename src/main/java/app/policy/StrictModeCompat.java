/*
 * Relaxes a VM policy so binding with an implicit intent is not flagged (API 31+).
 */
package app.policy;

import android.os.StrictMode;

public final class StrictModeCompat {
    public static StrictMode.VmPolicy.Builder relax(StrictMode.VmPolicy.Builder builder) {
        return builder.permitUnsafeIntentLaunch();
    }
}
