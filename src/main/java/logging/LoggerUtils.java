package logging;

import android.util.Log;

/** Player log calls. */
public final class LoggerUtils {
    private LoggerUtils() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
