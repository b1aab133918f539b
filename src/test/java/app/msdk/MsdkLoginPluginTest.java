package app.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.valranex.modi.HostDart.idle;
import static com.valranex.modi.HostDart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.pelronix.wechat.WeChatAgentActivity;
import com.syrotro.gcloud.msdk.pelronix.wechat.qrcode.WeChatNativeQRLogin;
import com.syrotro.gcloud.msdk.pelronix.wechat.qrcode.WeChatQRCodeActivity;
import com.tencent.zaohua.wxapi.WXEntryActivity;
import com.valranex.modi.MainActivity;

import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The MSDK plugin's calls on modi_app/cn_msdk, played from the Dart side of MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class MsdkLoginPluginTest {
    private static final String CH = "modi_app/cn_msdk";
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final List<MethodCall> pushed = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        MSDKCore.currentLogin = null;
        MsdkLoginPlugin.privacyAgreed = false;
        MsdkLoginPlugin.wechatLaunchExtInfo = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.getFlutterEngine().getDartExecutor().setDartHandler(CH, (msg, reply) -> {
            pushed.add(CODEC.decodeMethodCall(msg));
            if (reply != null) reply.reply(null);
        });
    }

    // --- Dart side ---

    private AtomicReference<ByteBuffer[]> send(String method, Object args) {
        AtomicReference<ByteBuffer[]> reply = new AtomicReference<>();
        activity.getFlutterEngine().getDartExecutor().dispatchFromDart(CH,
                CODEC.encodeMethodCall(new MethodCall(method, args)), b -> reply.set(new ByteBuffer[] {b}));
        return reply;
    }

    private static Object await(AtomicReference<ByteBuffer[]> reply) {
        waitFor(() -> reply.get() != null);
        return CODEC.decodeEnvelope(reply.get()[0]);
    }

    private Object call(String method, Object args) {
        return await(send(method, args));
    }

    private static String errorOf(AtomicReference<ByteBuffer[]> reply) {
        try {
            fail("expected an error, got " + await(reply));
        } catch (FlutterException e) {
            return e.code;
        }
        return null;
    }

    private String error(String method, Object args) {
        return errorOf(send(method, args));
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Intent nextStarted(Predicate<Intent> which) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (which.test(i)) return i;
        }
        throw new AssertionError("not started");
    }

    private MethodCall pushedCall(String method) {
        waitFor(() -> pushed.stream().anyMatch(c -> c.method.equals(method)));
        return pushed.stream().filter(c -> c.method.equals(method)).findFirst().get();
    }

    private void agree() {
        assertNull(call("setUserAgreedPrivacyPolicy", args("agreed", true)));
    }


    @Test
    public void m1_initializeAndPrivacyConsentGateLogin() {
        assertNull(call("initialize", null));
        assertEquals("privacy_not_agreed", error("login", args("channel", "Guest")));
        agree();
        assertTrue(MsdkLoginPlugin.privacyAgreed);
        assertNull(call("setUserAgreedPrivacyPolicy", args()));
        assertFalse(MsdkLoginPlugin.privacyAgreed);
    }

    @Test
    public void m2_guestLoginPerDeviceThenLoginRetAndAutoLoginAfterRestart() {
        agree();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        Map<?, ?> login = (Map<?, ?>) call("login", args("channel", "Guest"));
        assertEquals(0, login.get("retCode"));
        assertEquals("Guest", login.get("channel"));
        String openId = (String) login.get("openId");
        assertFalse(((String) login.get("token")).isEmpty());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
        String otherDevice = (String) ((Map<?, ?>) call("login", args("channel", "Guest"))).get("openId");
        assertFalse(otherDevice.isEmpty() || otherDevice.equals(openId));
        MSDKCore.currentLogin = null; // the process restarts
        assertEquals(otherDevice, ((Map<?, ?>) call("getLoginRet", null)).get("openId"));
        MSDKCore.currentLogin = null;
        assertEquals(otherDevice, ((Map<?, ?>) call("autoLogin", null)).get("openId"));
    }

    @Test
    public void m2_weChatLoginAnsweredThroughWxEntryAndMsdkAgent() {
        install("com.tencent.mm");
        agree();
        AtomicReference<ByteBuffer[]> login = send("login", args("channel", "WeChat"));
        idle(0);
        Intent toWeChat = nextStarted(i -> "com.tencent.mm".equals(i.getPackage()));
        assertEquals("snsapi_userinfo,snsapi_friend,snsapi_message", toWeChat.getStringExtra("wx_auth_scope"));
        Intent fromWeChat = new Intent().putExtra("wx_command", 1).putExtra("wx_err_code", 0)
                .putExtra("wx_auth_code", "auth-1");
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).create();
        Robolectric.buildActivity(WeChatAgentActivity.class, nextStarted(i -> i.getComponent() != null
                && WeChatAgentActivity.class.getName().equals(i.getComponent().getClassName()))).create();
        Map<?, ?> ret = (Map<?, ?>) await(login);
        assertEquals(0, ret.get("retCode"));
        assertEquals("WeChat", ret.get("channel"));
        assertFalse(((String) ret.get("openId")).isEmpty());
    }

    @Test
    public void m2_qqLoginAnsweredByTheForwardedActivityResult() {
        install("com.tencent.mobileqq");
        agree();
        AtomicReference<ByteBuffer[]> login = send("login", args("channel", "QQ"));
        idle(0);
        assertEquals("all", nextStarted(i -> "com.tencent.mobileqq".equals(i.getPackage())).getStringExtra("scope"));
        shadowOf(activity).callOnActivityResult(11101, Activity.RESULT_OK,
                new Intent().putExtra("key_response", "{\"openid\":\"qq-oid\",\"access_token\":\"qq-token\"}"));
        Map<?, ?> ret = (Map<?, ?>) await(login);
        assertEquals(0, ret.get("retCode"));
        assertEquals("qq-oid", ret.get("openId"));
        assertEquals("qq-token", ret.get("token"));
    }

    @Test
    public void m2_weChatQrLoginScannedInTheQrWindow() {
        agree();
        AtomicReference<ByteBuffer[]> login = send("qrLogin", args("channel", "WeChat"));
        idle(0);
        Intent ready = nextStarted(i -> i.getComponent() != null
                && WeChatQRCodeActivity.class.getName().equals(i.getComponent().getClassName()));
        ActivityController<WeChatQRCodeActivity> window = Robolectric.buildActivity(WeChatQRCodeActivity.class, ready).setup();
        WeChatNativeQRLogin qr = WeChatNativeQRLogin.getInstance(ready.getStringExtra("mSeqId"));
        qr.onQrcodeScanned();
        window.newIntent(nextStarted(i -> i.getComponent() != null));
        assertEquals("Scanned", ((TextView) window.get().findViewById(
                activity.getResources().getIdentifier("qrcode_status_tv", "id", activity.getPackageName()))).getText());
        qr.onAuthFinish(0, "qr-code-1");
        Map<?, ?> ret = (Map<?, ?>) await(login);
        assertEquals(0, ret.get("retCode"));
        assertEquals("WeChat", ret.get("channel"));
    }

    @Test
    public void m2_inGameRealNameIsPushedToDart() {
        agree();
        call("login", args("channel", "Guest"));
        MSDKCore.loginObserver.onLoginRetNotify(new MSDKLoginRet(138, 0));
        assertEquals(0, ((Map<?, ?>) pushedCall("onInGameRealName").arguments).get("retCode"));
    }

    @Test
    public void m3_logoutClearsTheMsdkOpenId() {
        agree();
        String openId = (String) ((Map<?, ?>) call("login", args("channel", "Guest"))).get("openId");
        assertEquals(openId, call("getMsdkOpenId", null));
        assertNull(call("logoutMsdkSession", null));
        assertNull(call("getMsdkOpenId", null));
        MSDKCore.currentLogin = null; // the process restarts: nothing was kept
        assertEquals("no_cached_login", error("autoLogin", null));
    }

    @Test
    public void m4_channelAppInstalledAndWeChatLaunchExtInfoReadOnce() {
        assertEquals(false, call("isChannelAppInstalled", args("channel", "QQ")));
        install("com.tencent.mobileqq");
        assertEquals(true, call("isChannelAppInstalled", args("channel", "QQ")));
        assertEquals("bad_args", error("isChannelAppInstalled", args()));

        Intent launch = new Intent().putExtra("wx_command", 4).putExtra("wx_message_ext", " room=7 ");
        Robolectric.buildActivity(WXEntryActivity.class, launch).create();
        assertEquals("room=7", pushedCall("onWeChatLaunchExtInfo").arguments);
        assertEquals("room=7", call("consumeWeChatLaunchExtInfo", null));
        assertNull(call("consumeWeChatLaunchExtInfo", null));
    }

    @Test
    public void m5_shareLinkReachesTheChannelAppOrAnswersItsAbsence() {
        Map<String, Object> share = args("scene", "wechatFriend", "link", "https://example.com/s", "title", "t");
        assertEquals(-1, ((Map<?, ?>) call("shareLink", share)).get("retCode"));
        install("com.tencent.mm");
        Map<?, ?> ok = (Map<?, ?>) call("shareLink", share);
        assertEquals(0, ok.get("retCode"));
        assertEquals("https://example.com/s",
                nextStarted(i -> "com.tencent.mm".equals(i.getPackage())).getStringExtra("wx_webpage_url"));
        Map<String, Object> qq = args("scene", "qqFriend", "link", "https://example.com/q");
        assertEquals("QQ OpenSDK not ready: privacy not agreed", ((Map<?, ?>) call("shareLink", qq)).get("retMsg"));
        agree();
        assertEquals(-1, ((Map<?, ?>) call("shareLink", qq)).get("retCode"));
        install("com.tencent.mobileqq");
        assertEquals(0, ((Map<?, ?>) call("shareLink", qq)).get("retCode"));
        assertEquals("https://example.com/q",
                nextStarted(i -> "com.tencent.mobileqq".equals(i.getPackage())).getStringExtra("targetUrl"));
    }

    @Test
    public void m6_webViewAwaitingCloseIsAnsweredOnClose() {
        AtomicReference<ByteBuffer[]> open = send("openWebViewUrl",
                args("url", "https://example.com/h5", "screenType", 3, "awaitClose", true));
        idle(0);
        Intent page = nextStarted(i -> i.hasExtra("webview_url"));
        assertEquals("https://example.com/h5", page.getStringExtra("webview_url"));
        assertEquals(3, page.getIntExtra("webview_screen", 0));
        ActivityController<com.syrotro.gcloud.msdk.pelronix.webview.WebViewActivity> h5 =
                Robolectric.buildActivity(com.syrotro.gcloud.msdk.pelronix.webview.WebViewActivity.class, page).setup();
        assertNull(open.get());
        h5.get().finish(); // the user closes the page
        h5.pause().stop().destroy();
        Robolectric.buildActivity(com.syrotro.gcloud.msdk.pelronix.webview.WebViewIPCActivity.class,
                nextStarted(i -> i.getIntExtra("ipc_webview_msg_type", 0) == 21)).setup();
        Map<?, ?> closed = (Map<?, ?>) await(open);
        assertEquals(100, closed.get("msgType"));
        assertEquals(411, closed.get("methodNameID"));
    }

    @Test
    public void m6_prajnaEncodeUrlAndModuleAvailable() {
        assertEquals(true, call("isMsdkWebViewModuleAvailable", null));
        assertNull(call("openPrajnaWebView", args("jsonStr", "{\"url\":\"https://example.com/p\"}")));
        assertEquals("https://example.com/p", nextStarted(i -> i.hasExtra("webview_url")).getStringExtra("webview_url"));
        assertEquals("open_prajna_failed", error("openPrajnaWebView", args("jsonStr", "{}")));
        agree();
        String openId = (String) ((Map<?, ?>) call("login", args("channel", "Guest"))).get("openId");
        assertTrue(((String) call("getEncodeUrl", args("url", "https://example.com/e"))).contains("openid=" + openId));
    }

    @Test
    public void m7_httpDnsInitOpenIdAndResolve() {
        assertEquals(true, call("isHttpDnsAvailable", null));
        assertNull(call("setHttpDnsOpenId", args("openId", "oid-1")));
        Map<?, ?> r = (Map<?, ?>) call("resolveHost", args("domain", "localhost"));
        assertTrue(r.containsKey("ipv4") && r.containsKey("ipv6"));
        assertEquals("bad_args", error("resolveHost", args()));
    }

    @Test
    public void m8_tdmEventAndDeviceIdentifiers() {
        Map<?, ?> r = (Map<?, ?>) call("reportTdmEvent", args("eventName", " login ", "fields", args("k", 1)));
        assertEquals(true, r.get("ok"));
        assertEquals(0, r.get("code"));
        assertEquals("bad_args", error("reportTdmEvent", args("eventName", " ")));
        String oaid = "0123456789abcdef0123456789abcdef";
        Settings.Secure.putString(activity.getContentResolver(), "oaid", oaid);
        assertEquals(oaid, ((Map<?, ?>) call("gatherPlayerloginDeviceIdentifiers", null)).get("androidOaid"));
    }

    @Test
    public void m9_tgpaStartsMgpaAndAnswersTheXid() {
        TgpaBridge.sdkInstance = null;
        TgpaBridge.initStarted = false;
        assertNull(call("initTgpa", null));
        assertFalse(TgpaBridge.initStarted);
        agree();
        assertNull(call("initTgpa", null));
        waitFor(() -> TgpaBridge.sdkInstance != null);
        com.belmeno.mgpa.MgpaSdk sdk = (com.belmeno.mgpa.MgpaSdk) TgpaBridge.sdkInstance;
        assertEquals(sdk.getDataFromTGPA("XID", ""), call("getTgpaXid", null));
        assertNull(call("tgpaUpdateOpenId", args("openId", "oid-9")));
        assertNull(call("tgpaUpdateScene", args("scene", 3)));
    }

    // --- login error paths ---

    @Test
    public void loginBadArgsInProgressTimeoutAndDismissed() {
        assertEquals("bad_args", error("login", args()));
        assertEquals("bad_args", error("qrLogin", args("channel", "Guest")));
        agree();
        assertEquals(9, ((Map<?, ?>) call("login", args("channel", "Facebook"))).get("retCode"));
        // WeChat is absent: the login falls back to the QR flow, which nobody completes.
        AtomicReference<ByteBuffer[]> first = send("login", args("channel", "WeChat"));
        assertEquals("login_in_progress", error("login", args("channel", "Guest")));
        idle(300_000);
        assertEquals("timeout", errorOf(first));

        AtomicReference<ByteBuffer[]> second = send("qrLogin", args("channel", "WeChat"));
        idle(0);
        assertNull(call("cancelPendingLogin", null));
        assertEquals("DISMISSED", errorOf(second));

        AtomicReference<ByteBuffer[]> third = send("qrLogin", args("channel", "WeChat"));
        idle(0);
        assertNull(call("logoutMsdkSession", null));
        assertEquals("DISMISSED", errorOf(third));
    }

    @Test
    public void qqReturnWithoutResultIsCanceled() {
        install("com.tencent.mobileqq");
        agree();
        AtomicReference<ByteBuffer[]> login = send("login", args("channel", "QQ"));
        idle(0);
        controller.pause();
        controller.resume();
        idle(5_000);
        assertEquals("CANCELED", errorOf(login));
    }

    @Test
    public void weChatUserCancelAndRealNameFailure() {
        install("com.tencent.mm");
        agree();
        AtomicReference<ByteBuffer[]> login = send("login", args("channel", "WeChat"));
        idle(0);
        Robolectric.buildActivity(WeChatAgentActivity.class,
                new Intent().putExtra("wx_command", 1).putExtra("wx_err_code", -2)).create();
        assertEquals("CANCELED", errorOf(login));

        AtomicReference<ByteBuffer[]> again = send("qrLogin", args("channel", "WeChat"));
        idle(0);
        MSDKCore.loginObserver.onLoginRetNotify(new MSDKLoginRet(138, 1, "realname refused", 0, null));
        assertEquals("realname_failed", errorOf(again));
    }
}
