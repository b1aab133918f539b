package logging;

import android.util.Log;

/** Payment logging. */
public final class PayLog {
    private PayLog() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
