package start;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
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
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs MainActivity under Robolectric and plays the Dart side from a calls file (-Dcalls=FILE, by default
 * start/example.calls), one line each, printing every reply and every message the app sends to Dart.
 * Lines: call CHANNEL METHOD [json] · send CHANNEL [json] · listen CHANNEL [json] · answer CHANNEL METHOD json ·
 * intent URI · permission grant|deny (answers the last prompt) · push {id,title,content,custom} (a TPNS message) ·
 * lifecycle pause|resume|stop|restart|destroy · wait MS. Blank lines and lines starting with # are skipped.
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

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "start/example.calls")));
        securestorage.FlutterSecureStoragePluginTest.installKeyStore();   // the device's keystore, which Robolectric lacks
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        print("shell args " + controller.get().getFlutterEngine().getShellArgs());
        DartExecutor dart = controller.get().getFlutterEngine().getDartExecutor();
        for (String raw : lines) {
            String[] p = raw.trim().split("\\s+");
            if (p.length > 1 && p[0].matches("call|listen|send|answer")) dart.setDartHandler(p[1], dartSide(p[1]));
        }
        dart.setDartHandler(null, (message, reply) -> {
            print("message on a channel the calls file does not name: " + (message == null ? 0 : message.remaining()) + " bytes");
            reply.reply(null);
        });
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
                    } while (System.currentTimeMillis() < end);
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown line: " + line);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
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
