/*
 * Sends log text to native code through JniWrapper at one of six numeric levels. The static block
 * runs when the class loads, so the native level is set to DEBUG before any write. println adds a
 * bracketed tag to the message and sends it to the writer for its priority.
 */
package com.tencent.gcloud.httpdns.log;

public class GCloudLog {
    public static final int LOG_LEVEL_DEBUG = 0;
    public static final int LOG_LEVEL_ERROR = 4;
    public static final int LOG_LEVEL_EVENT = 3;
    public static final int LOG_LEVEL_INFO = 1;
    public static final int LOG_LEVEL_NONE = 5;
    public static final int LOG_LEVEL_WARNING = 2;

    static {
        JniWrapper.setLogLevel(LOG_LEVEL_DEBUG);
    }

    public static void d(String log) {
        JniWrapper.logWrite2(LOG_LEVEL_DEBUG, log);
    }

    /**
     * e writes at the EVENT level (3), and f writes at the ERROR level (4).
     */
    public static void e(String log) {
        JniWrapper.logWrite2(LOG_LEVEL_EVENT, log);
    }

    public static void f(String log) {
        JniWrapper.logWrite2(LOG_LEVEL_ERROR, log);
    }

    public static void i(String log) {
        JniWrapper.logWrite2(LOG_LEVEL_INFO, log);
    }

    public static void println(int priority, String tag, String msg) {
        // Unknown priorities, including LOG_LEVEL_NONE (5), are dropped without any output.
        switch (priority) {
            case LOG_LEVEL_DEBUG:
                d("[" + tag + "]" + msg);
                return;
            case LOG_LEVEL_INFO:
                i("[" + tag + "]" + msg);
                return;
            case LOG_LEVEL_WARNING:
                w("[" + tag + "]" + msg);
                return;
            case LOG_LEVEL_EVENT:
                e("[" + tag + "]" + msg);
                return;
            case LOG_LEVEL_ERROR:
                f("[" + tag + "]" + msg);
                return;
            default:
                return;
        }
    }

    public static void w(String log) {
        JniWrapper.logWrite2(LOG_LEVEL_WARNING, log);
    }
}
