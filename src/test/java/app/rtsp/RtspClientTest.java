package app.rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import media.ProtocolError;
import rtsp.RtspHeaders;
import rtsp.RtspSession;
import rtsp.SdpParser;
import rtsp.UnsupportedTransportError;

/** The RTSP client (RtspSession, DispatchTask 13, RequestHandler) against a loopback responder. */
@RunWith(RobolectricTestRunner.class)
public class RtspClientTest {
    static final String SDP = "v=0\r\ns=Loop\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n";

    /** Requests seen by the responder (first line and headers), and what the session reported. */
    final List<List<String>> requests = new CopyOnWriteArrayList<>();
    final List<Object> events = new CopyOnWriteArrayList<>();
    ServerSocket server;
    RtspSession session;

    /** Starts a responder answering each request with answer(method, cseq) (null: no answer). */
    Uri serve(BiFunction<List<String>, String, String> answer, String userInfo) throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = s.getOutputStream();
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.isEmpty()) continue;
                    List<String> req = new ArrayList<>();
                    req.add(line);
                    String cseq = "";
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        req.add(line);
                        if (line.startsWith("CSeq: ")) cseq = line.substring(6);
                    }
                    requests.add(req);
                    String reply = answer.apply(req, cseq);
                    if (reply != null) {
                        out.write(reply.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
            } catch (Exception ignored) {
                // closed by the test
            }
        });
        t.setDaemon(true);
        t.start();
        return Uri.parse("rtsp://" + userInfo + "127.0.0.1:" + server.getLocalPort() + "/live");
    }

    static String ok(String cseq, String headers, String body) {
        return "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n" + headers
            + (body.isEmpty() ? "" : "Content-Length: " + body.length() + "\r\n") + "\r\n" + body;
    }

    /** The answer of a plain server: OPTIONS, DESCRIBE, SETUP (TCP only) and PLAY. */
    static String plain(List<String> req, String cseq) {
        String method = req.get(0).split(" ")[0];
        switch (method) {
            case "OPTIONS":
                return ok(cseq, "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE\r\n", "");
            case "DESCRIBE":
                return ok(cseq, "Content-Type: application/sdp\r\n", SDP);
            case "SETUP":
                return String.join("\n", req).contains("TCP")
                    ? ok(cseq, "Session: 12345678;timeout=30\r\nTransport: RTP/AVP/TCP;interleaved=0-1\r\n", "")
                    : "RTSP/1.0 461 Unsupported Transport\r\nCSeq: " + cseq + "\r\n\r\n";
            case "PLAY":
                return ok(cseq, "Session: 12345678\r\nRange: npt=1.5-\r\n", "");
            default:
                return "RTSP/1.0 501 Not Implemented\r\nCSeq: " + cseq + "\r\n\r\n";
        }
    }

    RtspSession open(Uri uri) throws Exception {
        session = new RtspSession(uri, "ModiTest", new Handler(Looper.getMainLooper()), new RtspSession.Listener() {
            @Override public void report(String message, Throwable cause) { events.add(cause != null ? cause : message); }
            @Override public void onDescribe(RtspHeaders headers, SdpParser description) { events.add(description); }
            @Override public void onRange(long startUs, List<?> rtpInfo) { events.add(startUs); }
        });
        session.start();
        return session;
    }

    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out; events " + events + ", requests " + requests, done.getAsBoolean());
    }

    @After
    public void close() throws Exception {
        if (session != null) session.close();
        if (server != null) server.close();
    }

    @Test
    public void describeSetupPlay() throws Exception {
        open(serve(RtspClientTest::plain, ""));
        await(() -> !events.isEmpty());
        SdpParser sdp = (SdpParser) events.get(0);
        assertEquals("Loop", sdp.name);
        assertEquals("H264/90000", sdp.media.get(0).attributes.get("rtpmap").substring(3));
        assertTrue(requests.get(1).get(0).startsWith("DESCRIBE rtsp://127.0.0.1"));
        assertTrue(requests.get(1).contains("Accept: application/sdp"));

        session.setup("RTP/AVP/TCP;interleaved=0-1");
        await(() -> session.state == 1);
        assertEquals("12345678", session.sessionId);
        session.play(0);
        await(() -> events.size() == 2);
        assertEquals(2, session.state);
        assertTrue(requests.get(3).contains("Session: 12345678"));
    }

    @Test
    public void nonAsciiBodyIsFramedByItsByteLength() throws Exception {
        String sdp = SDP.replace("s=Loop", "s=Caf\u00e9 \u6d4b\u8bd5") + "a=tool:\ud83c\udfac";
        open(serve((req, cseq) -> req.get(0).startsWith("DESCRIBE")
            ? "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nContent-Type: application/sdp\r\nContent-Length: "
                + sdp.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + sdp
            : plain(req, cseq), ""));
        await(() -> !events.isEmpty());
        assertEquals("Caf\u00e9 \u6d4b\u8bd5", ((SdpParser) events.get(0)).name);
        session.setup("RTP/AVP/TCP;interleaved=0-1");
        await(() -> session.state == 1);
    }

    @Test
    public void serverHangUpFailsTheSession() throws Exception {
        open(serve((req, cseq) -> { throw new IllegalStateException("hang up"); }, ""));
        await(() -> !events.isEmpty());
        assertTrue(events.get(0) instanceof ProtocolError);
    }

    @Test
    public void unauthorizedIsRetriedOnceWithCredentials() throws Exception {
        open(serve((req, cseq) -> String.join("\n", req).contains("Authorization: Basic dXNlcjpwYXNz")
            ? plain(req, cseq)
            : "RTSP/1.0 401 Unauthorized\r\nCSeq: " + cseq + "\r\nWWW-Authenticate: Basic realm=\"loop\"\r\n\r\n", "user:pass@"));
        await(() -> !events.isEmpty());
        assertNotNull(((SdpParser) events.get(0)).name);
        assertEquals(3, requests.size()); // OPTIONS, OPTIONS with credentials, DESCRIBE
    }

    @Test
    public void secondUnauthorizedFailsTheSession() throws Exception {
        open(serve((req, cseq) -> "RTSP/1.0 401 Unauthorized\r\nCSeq: " + cseq
            + "\r\nWWW-Authenticate: Basic realm=\"loop\"\r\n\r\n", "user:wrong@"));
        await(() -> !events.isEmpty());
        assertEquals("OPTIONS 401", ((ProtocolError) events.get(0)).getMessage());
        assertEquals(2, requests.size());
    }

    @Test
    public void udpTransportRefusedIsUnsupportedTransport() throws Exception {
        open(serve(RtspClientTest::plain, ""));
        await(() -> !events.isEmpty());
        session.setup("RTP/AVP;unicast;client_port=5000-5001");
        await(() -> events.size() == 2);
        assertTrue(events.get(1) instanceof UnsupportedTransportError);
    }

    @Test
    public void describeNotOfferedIsReported() throws Exception {
        open(serve((req, cseq) -> ok(cseq, "Public: OPTIONS, SETUP, PLAY\r\n", ""), ""));
        await(() -> !events.isEmpty());
        assertEquals("DESCRIBE not supported.", events.get(0));
    }

    @Test
    public void serverRequestGets405() throws Exception {
        List<String> answers = new CopyOnWriteArrayList<>();
        Uri uri = serve((req, cseq) -> {
            if (req.get(0).startsWith("RTSP/1.0")) {
                answers.add(String.join("|", req));
                return null;
            }
            // answers the OPTIONS, then asks the client something itself
            return ok(cseq, "Public: OPTIONS\r\n", "")
                + "GET_PARAMETER rtsp://127.0.0.1/live RTSP/1.0\r\nCSeq: 7\r\n\r\n";
        }, "");
        open(uri);
        await(() -> !answers.isEmpty());
        assertTrue(answers.get(0), answers.get(0).startsWith("RTSP/1.0 405 Method Not Allowed|"));
        assertTrue(answers.get(0), answers.get(0).contains("|CSeq: 7"));
    }
}
