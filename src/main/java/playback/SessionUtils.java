package playback;

import android.media.metrics.LogSessionId;

public final class SessionUtils {
    private SessionUtils() {
    }

    /** No session id set yet: null or LOG_SESSION_ID_NONE. */
    public static boolean isNone(LogSessionId id) {
        return id == null || id.equals(LogSessionId.LOG_SESSION_ID_NONE);
    }
}
