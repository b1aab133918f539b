/*
 * Centauri log calls by level (through CentauriHelper, so they reach the log file too).
 */
package logging;

import centauri.CentauriHelper;

public final class LogUtil {
    private LogUtil() {
    }

    public static void logError(String tag, String msg) {
        CentauriHelper.logError(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        CentauriHelper.logInfo(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        CentauriHelper.logDebug(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        CentauriHelper.logVerbose(tag, msg);
    }
}
