package com.belmeno.tgpatask;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.transceivertool.json.BaseConfig;
import com.belmeno.tgpatask.transceivertool.json.ControlConfig;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Loopback HTTPS server standing for the SDK's servers, UDP echo, and a reset of the SDK singletons. */
public final class TgpaTestSupport {
    /** One request the server got. */
    public static final class Req {
        public final String path, body, auth;

        Req(String path, String body, String auth) {
            this.path = path;
            this.body = body;
            this.auth = auth;
        }

        public JSONObject json() throws Exception {
            return new JSONObject(body);
        }
    }

    /** What the server answers on a path: status and body. */
    public interface Responder {
        Object[] answer(Req req);
    }

    private static HttpsServer server;
    public static final BlockingQueue<Req> requests = new LinkedBlockingQueue<>();
    public static final Map<String, Responder> routes = new ConcurrentHashMap<>();

    /** The host:port to give the SDK as its domain. */
    public static synchronized String host() throws Exception {
        if (server == null) {
            char[] pass = "tgpatest".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = TgpaTestSupport.class.getResourceAsStream("tgpa-test.p12")) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ctx));
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", exchange -> {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                try (InputStream in = exchange.getRequestBody()) {
                    while ((n = in.read(b)) != -1) {
                        buf.write(b, 0, n);
                    }
                }
                Req req = new Req(exchange.getRequestURI().getPath(), buf.toString("UTF-8"),
                        exchange.getRequestHeaders().getFirst("Authorization"));
                requests.add(req);
                Responder r = routes.get(req.path);
                Object[] answer = r != null ? r.answer(req)
                        : req.path.endsWith("/report") ? new Object[]{200, "{\"code\":0}"} : new Object[]{404, "no route"};
                byte[] out = String.valueOf(answer[1]).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders((Integer) answer[0], out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            server.start();
        }
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public static void route(String path, int status, String body) {
        routes.put(path, req -> new Object[]{status, body});
    }

    /** The next request on path, waiting up to timeoutMs; earlier requests on other paths are kept. */
    public static Req await(String path, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            for (Req r : requests) {
                if (r.path.equals(path)) {
                    requests.remove(r);
                    return r;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The data of the next report of event (sent to /enq/report), or null. */
    public static JSONObject awaitReport(String event, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            for (Req r : requests) {
                if (r.path.equals("/enq/report") && r.json().getString("event").equals(event)) {
                    requests.remove(r);
                    return r.json().getJSONObject("data");
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The data of every report of event received so far (kept in the queue). */
    public static ArrayList<JSONObject> reports(String event) throws Exception {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (Req r : requests) {
            if (r.path.equals("/enq/report") && r.json().getString("event").equals(event)) {
                list.add(r.json().getJSONObject("data"));
            }
        }
        return list;
    }

    /** Waits for the worker thread to end. */
    public static void joinWorker(long timeoutMs) throws Exception {
        Thread worker = (Thread) get(TransceiverManager.getInstance(), "mThread");
        if (worker != null) {
            worker.join(timeoutMs);
        }
        Thread.sleep(300);
    }

    public static int count(String path) {
        int n = 0;
        for (Req r : requests) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** Callback that keeps what the SDK sends. */
    public static final class Calls implements VmpCallback {
        public final BlockingQueue<String> got = new LinkedBlockingQueue<>();
        public int answer = 0;

        @Override
        public int notifySystemInfo(String info) {
            got.add(info);
            return answer;
        }

        /** The next message holding key, as JSON. */
        public JSONObject next(String key, long timeoutMs) throws Exception {
            long end = System.currentTimeMillis() + timeoutMs;
            String s;
            while ((s = got.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
                JSONObject o = new JSONObject(s);
                if (o.has(key)) {
                    Object v = o.get(key);
                    return v instanceof JSONObject ? (JSONObject) v : new JSONObject((String) v);
                }
            }
            return null;
        }
    }

    /** UDP echo on port (0: any); answers "ip:port" of the sender. Close it after the test. */
    public static DatagramSocket udpEcho(int port) throws Exception {
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    byte[] answer = (p.getAddress().getHostAddress() + ":" + p.getPort()).getBytes();
                    socket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return socket;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("deprecation")
    public static void mobile4G() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    /** Stops the worker and puts TransceiverManager back to its state before any init. */
    public static void reset() throws Exception {
        TransceiverManager m = TransceiverManager.getInstance();
        Thread worker = (Thread) get(m, "mThread");
        set(m, "runningFlag", false);
        if (worker != null) {
            worker.join(10000);
        }
        set(m, "mThread", null);
        set(m, "mContext", null);
        set(m, "taskList", new ArrayList<>());
        set(m, "controlConfig", new ControlConfig());
        set(m, "baseConfig", new BaseConfig());
        set(m, "hasInitInnerModule", false);
        set(m, "pingMonitorInstance", null);
        m.openid = "";
        m.xid = "";
        m.lastQueryTaskCloudTime = 0;
        m.signalPipeCallback = null;
        m.localDns4 = m.localIp4 = m.randomUrl = null;
        Object cache = com.belmeno.tgpatask.transceivertool.util.TaskCacheManager.getInstance();
        set(cache, "cacheAvailable", false);
        set(cache, "mContextSp", null);
        set(cache, "mSpEditor", null);
        Object qos = com.belmeno.tgpatask.transceivertool.local.QosService.getInstance();
        set(qos, "ipQoSInfoMap", new java.util.HashMap<>());
        set(qos, "ipPingMonitorInfoMap", new java.util.HashMap<>());
        com.belmeno.tgpatask.transceivertool.local.NetworkInfo.icmpAvailable = false;
        com.belmeno.tgpatask.transceivertool.local.NetworkInfo.lossDetectAvailable = false;
        for (String name : new String[]{com.belmeno.tgpatask.transceivertool.constant.ConfigConsts.CLOUDCONTROLFILE,
                com.belmeno.tgpatask.transceivertool.constant.ConfigConsts.QOSLOCALFILE}) {
            new java.io.File(context().getExternalFilesDir(null), name).delete();
        }
        routes.clear();
        requests.clear();
    }

    /** Writes the control config file that init reads instead of asking the server. */
    public static void controlFile(String json) throws Exception {
        java.io.File f = new java.io.File(context().getExternalFilesDir(null),
                com.belmeno.tgpatask.transceivertool.constant.ConfigConsts.CLOUDCONTROLFILE);
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    public static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
