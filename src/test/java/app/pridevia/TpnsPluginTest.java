package app.pridevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.valranex.modi.tpns.TpnsPushReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.payment.DartSide;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class TpnsPluginTest {
    static final String CH = "modi_app/pridevia";
    Application app;
    Activity activity;
    DartSide dart;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dart = new DartSide(activity, true, CH, new TpnsPlugin());
    }

    static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    MethodCall event(String method) {
        for (MethodCall c : dart.fromApp) if (c.method.equals(method)) return c;
        return null;
    }

    void start() {
        assertNull(dart.call(CH, "start", args("accessId", 1500012345L, "accessKey", "AKEY12345678")).value());
        DartSide.idle(0);
    }

    @Test
    public void channelRegistersAndKeepsAccounts() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(dart.call(CH, "configureCluster", args("domain", " tpns.example.test ")).value());
        assertEquals("https://api.tpns.example.test/guid/api/GetGuidAndMqttServer",
                app.getSharedPreferences("tpns_stub", 0).getString("guidServer", null));
        start();
        assertEquals(true, ((Map<?, ?>) event("onNotificationPermission").arguments).get("isEnable"));
        String token = (String) ((Map<?, ?>) event("onRegistered").arguments).get("xgToken");
        assertEquals(40, token.length());
        assertEquals(token, dart.call(CH, "getToken", null).value());
        assertNull(dart.call(CH, "setDebug", args("enable", true)).value());
        assertEquals(1, dart.call(CH, "getNotificationAuthStatus", null).value());

        assertNull(dart.call(CH, "upsertAccounts", args("accounts", args("1", "user@x", "x", "skip", "2", ""))).value());
        DartSide.idle(0);
        assertEquals("user@x", app.getSharedPreferences("tpns_stub", 0).getString("account.1", null));
        assertTrue(((Map<?, ?>) event("onAccountsUpdated").arguments).containsKey("error"));
        assertNull(((Map<?, ?>) event("onAccountsUpdated").arguments).get("error"));
        assertNull(dart.call(CH, "delAccountsByKeys", args("accountTypes", Arrays.asList("1", 1.7))).value());
        assertNull(app.getSharedPreferences("tpns_stub", 0).getString("account.1", null));
        assertNull(dart.call(CH, "clearAccounts", null).value());
        DartSide.idle(0);
        assertNotNull(event("onAccountsCleared"));

        assertNull(dart.call(CH, "stop", null).value());
        assertNull(dart.call(CH, "getToken", null).value());
    }

    @Test
    public void badArgumentsAndUnregisteredAccounts() {
        assertError("bad_args", dart.call(CH, "configureCluster", args("domain", "  ")));
        assertError("bad_args", dart.call(CH, "start", args("accessKey", "k")));
        assertError("bad_args", dart.call(CH, "delAccountsByKeys", args("accountTypes", Collections.singletonList(true))));
        assertError("tpns_error", dart.call(CH, "upsertAccounts", args("accounts", args("x", "y"))));
        assertEquals("NOT_IMPLEMENTED", dart.call(CH, "nope", null).value());
        // before any registration the SDK refuses account changes; the failure reaches Dart
        assertNull(dart.call(CH, "upsertAccounts", args("accounts", args("3", "v"))).value());
        DartSide.idle(0);
        assertEquals("code=-2 msg=not registered", ((Map<?, ?>) event("onAccountsUpdated").arguments).get("error"));
    }

    @Test
    public void promptParksStartUntilAnswered() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals(-1, dart.call(CH, "getNotificationAuthStatus", null).value());  // never asked
        DartSide.Reply r = dart.call(CH, "start", args("accessId", 7, "accessKey", "K"));
        assertFalse(r.done);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        DartSide.Reply again = dart.call(CH, "start", args("accessId", 7, "accessKey", "K"));   // while the prompt is up
        assertFalse(again.done);
        dart.engine.getPlugins().onRequestPermissionsResult(21729,
                new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(r.value());
        assertNull(again.value());
        DartSide.idle(0);
        assertEquals(false, ((Map<?, ?>) event("onNotificationPermission").arguments).get("isEnable"));
        assertNotNull(event("onRegistered"));   // registers even when denied
        assertEquals(0, dart.call(CH, "getNotificationAuthStatus", null).value());  // denied
    }

    @Test
    @Config(sdk = 32)
    public void belowAndroid13StartsWithoutPrompt() {
        start();
        assertNull(event("onNotificationPermission"));
        assertNotNull(event("onRegistered"));
        assertEquals(1, dart.call(CH, "getNotificationAuthStatus", null).value());
    }

    XGNotifaction arrive(int id, String custom) {
        XGNotifaction n = new XGNotifaction(app, id, "Hi", "New message", custom);
        XGPushManager.notifactionCallback.handleNotify(n);
        return n;
    }

    int shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    @Test
    public void foregroundGateAsksDartAndDefaultsToShowAfterOneSecond() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        start();
        arrive(1, "{\"chatId\":\"c9\"}");                   // chat not visible: shown at once
        DartSide.idle(0);
        Map<?, ?> payload = (Map<?, ?>) event("onRemoteNotification").arguments;
        assertEquals("c9", ((Map<?, ?>) payload.get("userInfo")).get("chatId"));
        assertEquals("Hi", ((Map<?, ?>) payload.get("userInfo")).get("title"));
        assertEquals(1, shown());

        dart.call(CH, "setPrivateChatForegroundVisible", args("visible", true)).value();
        dart.answer = false;                              // Dart says: do not present
        arrive(2, null);
        DartSide.idle(1500);
        assertNotNull(event("shouldPresentNotification"));
        assertEquals(1, shown());

        dart.answer = DartSide.NO_REPLY;                  // Dart silent: shown after 1 s
        arrive(3, null);
        DartSide.idle(900);
        assertEquals(1, shown());
        DartSide.idle(200);
        assertEquals(2, shown());
    }

    @Test
    public void receiverForwardsPushIntentsOnTheChannel() {
        Intent push = new Intent("com.tencent.android.xg.vip.action.PUSH_MESSAGE").putExtra("msgId", 42L);
        new TpnsPushReceiver().onReceive(app, push);
        new TpnsPushReceiver().onReceive(app, new Intent("com.tencent.android.xg.vip.action.FEEDBACK"));
        new TpnsPushReceiver().onReceive(app, new Intent("other"));
        DartSide.idle(0);
        Map<?, ?> m = (Map<?, ?>) event("onRemoteNotification").arguments;
        assertEquals("42", m.get("msgId"));
        assertNotNull(event("onNotificationResponse"));
        assertEquals(2, dart.fromApp.size());
    }

    static void assertError(String code, DartSide.Reply r) {
        try {
            r.value();
            throw new AssertionError("expected " + code);
        } catch (FlutterException e) {
            assertEquals(code, e.code);
        }
    }
}
