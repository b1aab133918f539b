/*
 * Settings of the Centauri file log, given to CentauriHelper.initLogger.
 */
package config;

import android.content.Context;

public class LogConfig {
    /** The config last prepared; LogPaths reads its context. */
    public static volatile LogConfig active;

    public Context context;
    /** Console logging even without the debug marker file. */
    public boolean debug;
    public String tag = "CentauriPay";
    /** Flush the mapped log buffer to the file every 15 s. */
    public boolean autoFlush = true;

    public void prepare() {
        if (context != null) {
            context = context.getApplicationContext();
        }
        if (tag == null || tag.isEmpty()) {
            tag = "CentauriPay";
        }
        active = this;
    }
}
