/*
 * Where the Centauri log files go; logDir ends with a separator.
 */
package logpath;

public final class LogPaths {
    public static String logDir = "";

    private LogPaths() {
    }

    /** Points logDir at files/centauriLog/ of the prepared LogConfig's context. */
    public static void init() {
        config.LogConfig active = config.LogConfig.active;
        if (active != null && active.context != null) {
            logDir = active.context.getFilesDir().getPath() + "/centauriLog/";
        }
    }
}
