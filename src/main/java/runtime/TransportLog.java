package runtime;

import android.util.Log;

/** Transport runtime logging under tags prefixed TRuntime. */
public final class TransportLog {
    private TransportLog() {
    }

    public static String tagFor(String tag) {
        return "TRuntime." + tag;
    }

    public static void debug(String tag, String format, Object arg) {
        String t = tagFor(tag);
        if (Log.isLoggable(t, Log.DEBUG)) {
            Log.d(t, String.format(format, arg));
        }
    }
}
