/*
 * Sends OPTIONS with the session id every interval while the session lives.
 */
package rtsp;

import android.os.Handler;

import java.util.Collections;
import java.util.Map;

public final class KeepAliveTimer implements Runnable {
    public final RtspSession session;
    public final long interval;
    public final Handler handler;
    public boolean started;

    public KeepAliveTimer(RtspSession session, long interval) {
        this.session = session;
        this.interval = interval;
        this.handler = session.looper;
    }

    @Override
    public void run() {
        if (session.state == -1) {
            return;
        }
        session.handler.processResponse(session.handler.createRequest(4, session.sessionId,
            (Map) Collections.emptyMap(), session.uri));
        handler.postDelayed(this, interval);
    }
}
