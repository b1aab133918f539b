package start;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.belmeno.tgpatask.TgpaTestSupport;
import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.pelronix.wechat.qrcode.WeChatNativeQRLogin;
import com.syrotro.gcloud.msdk.pelronix.wechat.qrcode.WeChatQRCodeActivity;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.gcloud.httpdns.DnsResolveTask;
import com.valranex.modi.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs MainActivity under Robolectric and plays the Dart side from a calls file (-Dcalls=FILE, by default
 * start/example.calls), one line each, printing every reply and every message the app sends to Dart.
 * Lines: call CHANNEL METHOD [json] · send CHANNEL [json] · listen CHANNEL [json] · answer CHANNEL METHOD json ·
 * intent URI · permission grant|deny (answers the last prompt) · push {id,title,content,custom} (a TPNS message) ·
 * lifecycle pause|resume|stop|restart|destroy · wait MS · install PACKAGE [VERSIONCODE [json meta-data]] ·
 * secure NAME VALUE · start CLASS [json extras] (another app starts one of the app's activities) · result REQUEST
 * CODE [json extras] · qrscan AUTHCODE · relaunch · page URL (the last opened activity's web page goes to URL) ·
 * service CLASS [json extras] · serve PROPERTY PATH STATUS BODY (a loopback HTTPS server answers PATH; PROPERTY holds
 * its https:// address) · dns DOMAIN IPS (a record of the HttpDNS server that the runner runs on this machine and
 * points the app's HttpDNS at) · close (the user closes the last opened activity). The app's own started activities
 * open, others' print; so do notifications and the loopback server's requests. Blank lines and # lines are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartRunner.HostStorageStats.class)
public class StartRunner {
    private final Set<String> eventChannels = new HashSet<>();
    private final Set<String> messageChannels = new HashSet<>();
    private final Map<String, Object> answers = new HashMap<>();
    /** Dart's side of the Pigeon codecs: a value of a Pigeon class (type 128 and up) is written as {"#type": its fields}. */
    private static final StandardMessageCodec PIGEON = new StandardMessageCodec() {
        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            return (type & 0xff) < 128 ? super.readValueOfType(type, buffer) : java.util.Collections.singletonMap("#" + (type & 0xff), readValue(buffer));
        }

        @Override
        protected void writeValue(java.io.ByteArrayOutputStream stream, Object value) {
            String key = value instanceof Map && ((Map<?, ?>) value).size() == 1 ? String.valueOf(((Map<?, ?>) value).keySet().iterator().next()) : "";
            if (!key.matches("#\\d+")) {
                super.writeValue(stream, value);
                return;
            }
            stream.write(Integer.parseInt(key.substring(1)));
            writeValue(stream, ((Map<?, ?>) value).get(key));
        }
    };

    private ActivityController<MainActivity> controller;
    private DartExecutor dart;
    private List<String> lines;
    /** The app's activities that run, by class name (Android's part: what the app starts is created). */
    private final Map<String, ActivityController<?>> running = new LinkedHashMap<>();
    private ActivityController<?> opened;
    private final Set<Notification> notificationsShown = new HashSet<>();
    private final Map<String, String> dnsRecords = new ConcurrentHashMap<>();

    @Test
    public void run() throws Exception {
        lines = Files.readAllLines(Paths.get(System.getProperty("calls", "start/example.calls")));
        securestorage.FlutterSecureStoragePluginTest.installKeyStore();   // the device's keystore, which Robolectric lacks
        launch();
        print("shell args " + controller.get().getFlutterEngine().getShellArgs());
        HttpServer dns = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);   // the HttpDNS server, on this machine
        dns.createContext("/d", ex -> {
            String dn = ex.getRequestURI().getQuery().replaceAll("^dn=([^&]*).*", "$1");
            print("httpdns query " + dn);
            byte[] body = dnsRecords.getOrDefault(dn, "").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        dns.start();
        DnsResolveTask.sServerAddress = "127.0.0.1:" + dns.getAddress().getPort();
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            print("> " + line);
            String[] p = line.split("\\s+", 4);
            switch (p[0]) {
                case "call":
                case "listen": {
                    boolean listen = p[0].equals("listen");
                    String method = listen ? "listen" : p[2];
                    String args = listen ? (p.length > 2 ? line.split("\\s+", 3)[2] : null) : (p.length > 3 ? p[3] : null);
                    if (listen) eventChannels.add(p[1]);
                    ByteBuffer msg = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, parse(args)));
                    dart.dispatchFromDart(p[1], msg, r -> print("reply " + p[1] + " " + method + " " + envelope(r)));
                    break;
                }
                case "send": {
                    messageChannels.add(p[1]);
                    String args = p.length > 2 ? line.split("\\s+", 3)[2] : null;
                    dart.dispatchFromDart(p[1], PIGEON.encodeMessage(parse(args)),
                            r -> print("reply " + p[1] + " " + json(r == null ? null : PIGEON.decodeMessage(r))));
                    break;
                }
                case "answer":
                    answers.put(p[1] + " " + p[2], parse(p[3]));
                    break;
                case "intent":
                    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(p[1])));
                    break;
                case "permission": {   // the user answers the app's last permission prompt: permission grant|deny
                    ShadowActivity.PermissionsRequest req = shadowOf(controller.get()).getLastRequestedPermission();
                    boolean grant = p[1].equals("grant");
                    if (grant) shadowOf(controller.get().getApplication()).grantPermissions(req.requestedPermissions);
                    int[] results = new int[req.requestedPermissions.length];
                    Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    controller.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
                    break;
                }
                case "push": {   // a TPNS message arrives, as the push service hands it to the SDK
                    Map<?, ?> m = (Map<?, ?>) parse(line.split("\\s+", 2)[1]);
                    XGNotifaction n = new XGNotifaction(controller.get(), ((Number) m.get("id")).intValue(),
                            (String) m.get("title"), (String) m.get("content"), (String) m.get("custom"));
                    if (XGPushManager.notifactionCallback != null) XGPushManager.notifactionCallback.handleNotify(n);
                    else n.doNotify();
                    break;
                }
                case "install": {   // another app is installed: install PACKAGE [VERSIONCODE [json meta-data]]
                    PackageInfo info = new PackageInfo();
                    info.packageName = p[1];
                    info.setLongVersionCode(p.length > 2 ? Long.parseLong(p[2]) : 1);
                    info.applicationInfo = new ApplicationInfo();
                    info.applicationInfo.packageName = p[1];
                    info.applicationInfo.metaData = new Bundle();
                    Map<?, ?> meta = p.length > 3 ? (Map<?, ?>) parse(p[3]) : new HashMap<>();
                    for (Map.Entry<?, ?> e : meta.entrySet()) {
                        if (e.getValue() instanceof Boolean) info.applicationInfo.metaData.putBoolean((String) e.getKey(), (Boolean) e.getValue());
                        else info.applicationInfo.metaData.putString((String) e.getKey(), String.valueOf(e.getValue()));
                    }
                    shadowOf(controller.get().getPackageManager()).installPackage(info);
                    break;
                }
                case "page": {   // the last opened activity's web page goes to a url: its WebViewClient decides, as the web view asks it
                    android.webkit.WebView view = webView(opened.get().getWindow().getDecorView());
                    if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, p[1])) view.loadUrl(p[1]);
                    break;
                }
                case "service": {   // the system starts the app's service with an intent: service CLASS [json extras]
                    Intent intent = intent(new Intent().setClassName(controller.get(), p[1]), p.length > 2 ? line.split("\\s+", 3)[2] : null);
                    Robolectric.buildService(Class.forName(p[1]).asSubclass(Service.class), intent).create().startCommand(0, 1);
                    break;
                }
                case "serve": {   // serve PROPERTY PATH STATUS BODY: the loopback HTTPS server (its test certificate trusted)
                    String[] q = line.split("\\s+", 5);
                    System.setProperty(q[1], "https://" + TgpaTestSupport.host());
                    TgpaTestSupport.route(q[2], Integer.parseInt(q[3]), q.length > 4 ? q[4] : "");
                    break;
                }
                case "secure":   // a device setting: secure NAME VALUE
                    Settings.Secure.putString(controller.get().getContentResolver(), p[1], p[2]);
                    break;
                case "start":   // another app starts one of this app's activities: start CLASS [json extras]
                    open(p[1], intent(new Intent().setClassName(controller.get(), p[1]), p.length > 2 ? line.split("\\s+", 3)[2] : null));
                    break;
                case "result": {   // the answer of an activity the app started for a result: result REQUEST CODE [json extras]
                    String extras = p.length > 3 ? p[3] : null;
                    shadowOf(controller.get()).callOnActivityResult(Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                            extras == null ? null : intent(new Intent(), extras));
                    break;
                }
                case "qrscan": {   // the user scans the shown WeChat QR code and confirms on the phone: qrscan AUTHCODE
                    WeChatNativeQRLogin qr = WeChatNativeQRLogin.getInstance(
                            running.get(WeChatQRCodeActivity.class.getName()).get().getIntent().getStringExtra("mSeqId"));
                    qr.onQrcodeScanned();
                    runStarted();
                    qr.onAuthFinish(0, p[1]);
                    break;
                }
                case "dns":   // a record of the HttpDNS server: dns DOMAIN IPS
                    dnsRecords.put(p[1], p[2]);
                    break;
                case "close":   // the user closes the last opened activity
                    opened.get().finish();
                    break;
                case "relaunch":   // the process ends and starts again: its activities and MSDKCore's memory are gone
                    for (ActivityController<?> a : running.values()) {
                        if (!a.get().isDestroyed()) a.pause().stop().destroy();
                    }
                    running.clear();
                    MSDKCore.currentLogin = null;
                    launch();
                    break;
                case "lifecycle":
                    switch (p[1]) {
                        case "pause": controller.pause(); break;
                        case "resume": controller.resume(); break;
                        case "stop": controller.stop(); break;
                        case "restart": controller.restart(); break;
                        case "destroy": controller.destroy(); break;
                        default: throw new IllegalArgumentException(line);
                    }
                    break;
                case "wait": {
                    long end = System.currentTimeMillis() + Long.parseLong(p[1]);
                    do {
                        Thread.sleep(20);
                        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                        printHostEvents();
                    } while (System.currentTimeMillis() < end);
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown line: " + line);
            }
            shadowOf(Looper.getMainLooper()).idle();
            runStarted();
            printHostEvents();
        }
        dns.stop(0);
    }

    /** Prints the notifications the app posted and the requests the loopback server got since the last call. */
    private void printHostEvents() {
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (notificationsShown.add(n)) {
                print("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (TgpaTestSupport.Req r; (r = TgpaTestSupport.requests.poll()) != null; ) {
            print("request " + r.path + " " + (r.body.length() > 160 ? r.body.substring(0, 160) + "..." : r.body));
        }
    }

    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** Starts MainActivity and plays the Dart side on its engine. */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        running.put(MainActivity.class.getName(), controller);
        dart = controller.get().getFlutterEngine().getDartExecutor();
        for (String raw : lines) {
            String[] p = raw.trim().split("\\s+");
            if (p.length > 1 && p[0].matches("call|listen|send|answer")) dart.setDartHandler(p[1], dartSide(p[1]));
        }
        dart.setDartHandler(null, (message, reply) -> {
            print("message on a channel the calls file does not name: " + (message == null ? 0 : message.remaining()) + " bytes");
            reply.reply(null);
        });
    }

    /** Android's part: the app's own activities that were started are created, others' are printed; finished ones go. */
    private void runStarted() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (boolean more = true; more; ) {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                ComponentName c = i.getComponent();
                if (c != null && c.getPackageName().equals(app.getPackageName())) open(c.getClassName(), i);
                else print("started " + (c != null ? c.flattenToShortString() : i.getPackage()) + " " + i.getAction() + " "
                        + (i.getData() != null ? i.getDataString() + " " : "") + json(extras(i)));
            }
            more = false;
            for (Iterator<ActivityController<?>> it = running.values().iterator(); it.hasNext(); ) {
                ActivityController<?> a = it.next();
                if (a.get().isFinishing() && !a.get().isDestroyed()) {
                    a.pause().stop().destroy();
                    more = true;
                }
                if (a.get().isDestroyed()) it.remove();
            }
        }
    }

    /** A new activity, or the running one of that class when it is single-top. */
    @SuppressWarnings("unchecked")
    private void open(String className, Intent i) {
        print("open " + className + " " + json(extras(i)));
        try {
            ActivityController<?> a = running.get(className);
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), className), 0);
            if (a != null && ((i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE)) {
                a.newIntent(i);
            } else {
                a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(className), i).setup();
                running.put(className, a);
            }
            opened = a;
        } catch (Exception e) {
            print("open failed " + className + ": " + e);
        }
    }

    private static Map<String, Object> extras(Intent i) {
        Map<String, Object> m = new TreeMap<>();
        Bundle b = i.getExtras();
        if (b != null) for (String k : b.keySet()) m.put(k, b.get(k) instanceof byte[] ? json(b.get(k)) : b.get(k));
        return m;
    }

    private static Intent intent(Intent i, String jsonExtras) throws Exception {
        Map<?, ?> extras = (Map<?, ?>) parse(jsonExtras);
        if (extras != null) {
            for (Map.Entry<?, ?> e : extras.entrySet()) {
                String k = (String) e.getKey();
                Object v = e.getValue();
                if (v instanceof Integer) i.putExtra(k, (int) (Integer) v);
                else if (v instanceof Boolean) i.putExtra(k, (boolean) (Boolean) v);
                else i.putExtra(k, String.valueOf(v));
            }
        }
        return i;
    }

    /** The Dart side of one channel: prints what the app sends there and gives the answers the calls file set. */
    private BinaryMessenger.BinaryMessageHandler dartSide(String channel) {
        return (message, reply) -> {
            if (eventChannels.contains(channel)) {
                print("event " + channel + " " + envelope(message));
            } else if (messageChannels.contains(channel)) {
                print("message " + channel + " " + json(PIGEON.decodeMessage(message)));
            } else {
                MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
                print("invoke " + channel + " " + call.method + " " + json(call.arguments));
                String key = channel + " " + call.method;
                if (answers.containsKey(key)) {
                    reply.reply(StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(answers.get(key)));
                    return;
                }
            }
            reply.reply(null);
        };
    }

    /** The host's storage stats service, which Robolectric leaves without a per-uid answer: it measures the app's files. */
    @Implements(StorageStatsManager.class)
    public static class HostStorageStats extends ShadowStorageStatsManager {
        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) {
            android.content.Context app = RuntimeEnvironment.getApplication();
            StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
            ReflectionHelpers.setField(stats, "codeBytes", new File(app.getApplicationInfo().sourceDir).length());
            ReflectionHelpers.setField(stats, "dataBytes", size(app.getDataDir()));
            ReflectionHelpers.setField(stats, "cacheBytes", size(app.getCacheDir()));
            return stats;
        }

        private static long size(File f) {
            File[] children = f.listFiles();
            if (children == null) return f.length();
            long sum = 0;
            for (File c : children) sum += size(c);
            return sum;
        }
    }

    private static void print(String s) {
        System.out.println(s);
    }

    private static String envelope(ByteBuffer b) {
        if (b == null) return "notImplemented";
        try {
            return "success " + json(StandardMethodCodec.INSTANCE.decodeEnvelope(b));
        } catch (FlutterException e) {
            return "error " + e.code + " " + e.getMessage() + " " + json(e.details);
        }
    }

    private static Object parse(String s) throws Exception {
        return s == null ? null : fromJson(new JSONTokener(s).nextValue());
    }

    private static Object fromJson(Object o) throws Exception {
        if (o == JSONObject.NULL) return null;
        if (o instanceof JSONObject) {
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) o).keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, fromJson(((JSONObject) o).get(k)));
            }
            return m;
        }
        if (o instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) o).length(); i++) l.add(fromJson(((JSONArray) o).get(i)));
            return l;
        }
        return o;
    }

    private static String json(Object o) {
        if (o instanceof byte[]) return "\"<" + ((byte[]) o).length + " bytes>\"";
        if (o instanceof String) return JSONObject.quote((String) o);
        return String.valueOf(JSONObject.wrap(o));
    }
}
