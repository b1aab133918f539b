/*
 * An RTSP client session over one TCP connection. start() connects and sends OPTIONS; the answers
 * are run as DispatchTask(13) on the given handler's thread, which moves the session on (DESCRIBE
 * after OPTIONS, SETUP/PLAY/PAUSE as asked). state: -1 not started, 0 init, 1 ready, 2 playing.
 */
package rtsp;

import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.keyset.KeysetWrapper;
import app.net.http.RequestHandler;
import media.ProtocolError;

public final class RtspSession implements Closeable {
    /** What the session reports to its owner. */
    public interface Listener {
        void report(String message, Throwable cause);

        void onDescribe(RtspHeaders headers, SdpParser description);

        void onRange(long startUs, List<?> rtpInfo);
    }

    public final RequestHandler handler = new RequestHandler(this);
    public final SparseArray<StreamRequest> pending = new SparseArray<>();
    public final com.tencent.smtt.sdk.c0_2 dispatch = new com.tencent.smtt.sdk.c0_2(this);
    public final Listener listener;
    public final Listener errors;
    public final String agent;
    public final Handler looper;
    public Uri uri;
    /** "user:password" from the URI, used to answer a 401. */
    public String connection;
    public AuthChallenge challenge;
    public boolean authSent;
    public int state = -1;
    public String sessionId;
    public long sessionTimeout = 60000;
    public long seekUs;
    public KeepAliveTimer keepAlive;
    public RtspChannel writer;

    public RtspSession(Uri uri, String agent, Handler looper, Listener listener) {
        this.uri = uri;
        this.agent = agent;
        this.looper = looper;
        this.listener = listener;
        this.errors = listener;
        this.connection = RtspParser.resolveAddress(uri);
    }

    public void start() throws IOException {
        writer = new RtspChannel(this);
        state = 0;
        send(4, Collections.<String, String>emptyMap());
    }

    public void setup(String transport) {
        send(10, Collections.singletonMap("Transport", transport));
    }

    public void play(long startMs) {
        send(6, Collections.singletonMap("Range", "npt=" + (startMs / 1000f) + "-"));
    }

    public void pause() {
        send(5, Collections.<String, String>emptyMap());
    }

    private void send(int method, Map<String, String> headers) {
        handler.processResponse(handler.createRequest(method, sessionId, (Map) headers, uri));
    }

    /** Keeps the session alive with OPTIONS at half its timeout. */
    public void startKeepAlive() {
        if (keepAlive == null) {
            keepAlive = new KeepAliveTimer(this, sessionTimeout / 2);
            keepAlive.started = true;
            looper.postDelayed(keepAlive, sessionTimeout / 2);
        }
    }

    /** A DESCRIBE answer: KeysetWrapper kind 29 holding the headers and the SDP. */
    public void onDescribe(Object describe) {
        KeysetWrapper answer = (KeysetWrapper) describe;
        listener.onDescribe((RtspHeaders) answer.data, (SdpParser) answer.extra);
    }

    public void onPaused() {
        state = 1;
    }

    public static void fail(RtspSession session, ProtocolError error) {
        session.errors.report(error.getMessage(), error);
    }

    @Override
    public void close() throws IOException {
        if (keepAlive != null) {
            looper.removeCallbacks(keepAlive);
        }
        state = -1;
        if (writer != null) {
            writer.close();
        }
    }
}
