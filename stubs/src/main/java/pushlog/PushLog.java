// Stand-in for the OEM push SDK log.
package pushlog;

import android.util.Log;

public final class PushLog {
    private PushLog() {
    }

    public static void warn(String msg) {
        Log.w("PushLog", msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
