// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api): its error log helper.
package com.centauri.oversea.api;

import android.util.Log;

public final class ApiErrorLogger {
    private ApiErrorLogger() {
    }

    /** Logs prefix + the exception's message under tag. */
    public static void logError(Exception e, StringBuilder prefix, String tag) {
        Log.e(tag, prefix.append(e.getMessage()).toString());
    }

    /** Like logError, with the stack trace. */
    public static void logException(Exception e, StringBuilder prefix, String tag) {
        Log.e(tag, prefix.append(e).toString(), e);
    }
}
