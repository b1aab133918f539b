/*
 * Where the Centauri log files go; logDir ends with a separator.
 */
package logpath;

public final class LogPaths {
    public static String logDir = "";
    /** The mapped buffer file the log appender writes through (CacheCleaner keeps it). */
    public static String mmapPath = "centauriLog.mmap";

    private LogPaths() {
    }

    /** Points logDir at files/centauriLog/ of the prepared LogConfig's context. */
    public static void init() {
        config.LogConfig active = config.LogConfig.active;
        if (active != null && active.context != null) {
            logDir = active.context.getFilesDir().getPath() + "/centauriLog/";
            mmapPath = logDir + "centauriLog.mmap";
        }
    }
}
