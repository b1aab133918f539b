package com.valranex.modi;

import static com.valranex.modi.HostDart.call;
import static com.valranex.modi.HostDart.idle;
import static com.valranex.modi.HostDart.listen;
import static com.valranex.modi.HostDart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import app.msdk.MsdkLoginPlugin;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;

import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String APP = "com.ixtelor.app/";

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String errorCode(MainActivity a, String channel, String method, Object arguments) {
        try {
            call(a, channel, method, arguments);
        } catch (FlutterException e) {
            return e.code;
        }
        throw new AssertionError("no error");
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void h1_startRegistersPluginsForwardsLifecycleAndLogsDeepLinks() throws Exception {
        GCloudAppLifecycle.Instance.addObserverByName(LifecycleProbe.class.getName());
        LifecycleProbe.calls.clear();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zaohua://share/room/1/game/"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity a = c.get();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), LifecycleProbe.calls);
        assertTrue(a.getFlutterEngine().getPlugins().has(MsdkLoginPlugin.class));
        assertNotNull(MsdkLoginPlugin.activeInstance);
        assertEquals(null, call(a, "modi_app/cn_msdk", "initialize", null));
        assertTrue(logged("CnMsdk", "MSDKConfig.ini"));
        assertTrue(logged("DeepLink", "Game deep link received via custom scheme"));
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://modi.example/auth/app-callback?code=x&state=s1")));
        assertTrue(logged("DeepLink", "App Link login callback: hasCode=true state=s1"));
    }

    @Test
    public void h2_impellerDenylistFromBuiltInSetsPrefsAndExtra() {
        ShadowBuild.setModel("v2425a");
        assertTrue(start().getFlutterEngine().getShellArgs().contains("--enable-impeller=false"));

        ShadowBuild.setModel("Pixel 9");
        assertFalse(start().getFlutterEngine().getShellArgs().contains("--enable-impeller=false"));
        RuntimeEnvironment.getApplication().getSharedPreferences("modi_render_prefs", Context.MODE_PRIVATE)
                .edit().putStringSet("impeller_denylist_identifiers", new HashSet<>(Arrays.asList(" PIXEL 9 "))).commit();
        assertTrue(start().getFlutterEngine().getShellArgs().contains("--enable-impeller=false"));

        Intent forced = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("enable-impeller", true);
        List<String> args = Robolectric.buildActivity(MainActivity.class, forced).setup().get().getFlutterEngine().getShellArgs();
        assertEquals(Arrays.asList("--enable-impeller=true"), args);
    }

    @Test
    public void h3_h6_deviceInfoAndFixedAnswers() {
        MainActivity a = start();
        assertEquals(args("sdkInt", 35), call(a, APP + "device_capabilities", "getDeviceInfo", null));
        assertNull(call(a, APP + "msdk_lbs", "getLBSCountryCode", null));
        assertEquals(false, call(a, APP + "social_share", "isWeChatInstalled", null));
        assertEquals(HostDart.NOT_IMPLEMENTED, call(a, APP + "msdk_lbs", "other", null));
    }

    @Test
    public void h4_snapshotOfLargestVisibleWebView() {
        MainActivity a = start();
        assertNull(call(a, APP + "webview_snapshot", "snapshotVisibleWebView", null));
        WebView web = new WebView(a);
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(web, new FrameLayout.LayoutParams(120, 80));
        // Robolectric's WebView provider never takes a frame, so the laid-out size is set directly.
        ReflectionHelpers.setField(web, "mRight", 120);
        ReflectionHelpers.setField(web, "mBottom", 80);
        byte[] png = (byte[]) call(a, APP + "webview_snapshot", "snapshotVisibleWebView", null);
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
    }

    @Test
    public void h5_gaidFromAdServiceOrUnavailable() {
        MainActivity a = start();
        assertEquals("GAID_UNAVAILABLE", errorCode(a, APP + "gaid", "getAdvertisingIdInfo", null));
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(a.getPackageManager()).installPackage(gms);
        Settings.Secure.putString(a.getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        assertEquals(args("providerAvailable", true, "gaid", "38400000-8cf0-11bd-b23e-10b96e40000d", "limitAdTracking", false),
                call(a, APP + "gaid", "getAdvertisingIdInfo", null));
    }

    @Test
    @Config(shadows = ShadowUidStorageStats.class)
    public void h7_h8_storageAndRoaming() {
        MainActivity a = start();
        assertEquals(args("appBytes", 1000L, "dataBytes", 200L, "cacheBytes", 30L),
                call(a, APP + "device_storage", "getAppStorageStats", null));
        assertEquals(false, call(a, APP + "cellular_generation", "isInternationalRoamingEnabled", null));
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        assertEquals(true, call(a, APP + "cellular_generation", "isInternationalRoamingEnabled", null));
    }

    @Test
    public void h9_packageUpdate() throws Exception {
        MainActivity a = start();
        assertEquals(a.getPackageManager().canRequestPackageInstalls(),
                call(a, APP + "package_update", "queryInstallPermission", null));
        assertEquals("BAD_ARGUMENT", errorCode(a, APP + "package_update", "installApk", args()));
        assertEquals("INSTALL_FAILED", errorCode(a, APP + "package_update", "installApk", args("path", "/no/such.apk")));
        File apk = new File(a.getFilesDir(), "gcloud_dolphin/source/update.apk");
        apk.getParentFile().mkdirs();
        new java.io.FileOutputStream(apk).close();
        File outside = new File(a.getDataDir(), "update.apk"); // under none of the FileProvider's paths
        new java.io.FileOutputStream(outside).close();
        assertEquals("INSTALL_FAILED", errorCode(a, APP + "package_update", "installApk", args("path", outside.getPath())));
        addFileProvider(a);
        assertNull(call(a, APP + "package_update", "installApk", args("path", apk.getPath())));
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.tencent.zaohua.fileprovider/files/gcloud_dolphin/source/update.apk", install.getDataString());
        assertNull(call(a, APP + "package_update", "openUnknownSourcesSettings", null));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
    }

    @Test
    public void h10_imeStreamReplaysLastHeightAndFollowsInsets() {
        MainActivity a = start();
        a.setImeHeight(300);
        List<Object> events = listen(a, APP + "ime_insets");
        assertEquals(300, events.get(0));
        assertNotNull(a.overlayView);
        a.setImeHeight(a.imeHeight);
        int before = events.size();
        a.setImeHeight(120);
        assertEquals(before + 1, events.size());
        assertEquals(120, events.get(events.size() - 1));
        call(a, APP + "ime_insets", "cancel", null);
        assertNull(a.overlayView);
        a.setImeHeight(50);
        assertEquals(before + 1, events.size());
    }

    @Test
    public void h11_httpDnsWarmUpAt1_3_6_12sUntilInitialized() throws Exception {
        MsdkLoginPlugin.httpDnsInitialized = false;
        start();
        idle(1000);
        waitFor(() -> logged("CnMsdk", "delay=1000ms"));
        waitFor(() -> MsdkLoginPlugin.httpDnsInitialized || logged("CnMsdk", "稍后重试"));
        boolean initialized = MsdkLoginPlugin.httpDnsInitialized;
        idle(11_000);
        if (initialized) {
            Thread.sleep(200);
            assertFalse(logged("CnMsdk", "delay=3000ms"));
        } else {
            waitFor(() -> logged("CnMsdk", "delay=12000ms"));
        }
    }

    @Test
    public void h12_oauthAwayAndReturnTracking() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MsdkLoginPlugin plugin = MsdkLoginPlugin.activeInstance;
        plugin.pendingResult = new MethodChannel.Result() {
            public void success(Object r) {}
            public void error(String c, String m, Object d) {}
            public void notImplemented() {}
        };
        plugin.activeChannel = "WeChat";
        int gen = plugin.getLoginGeneration();
        c.pause();
        assertTrue(plugin.leftApp);
        assertTrue(plugin.getAwayMs() > 0);
        assertEquals(gen + 1, plugin.getLoginGeneration());
        c.resume();
        assertTrue(plugin.returnedFromApp);
        assertTrue(plugin.getAwayMsOrMax() >= 1 && plugin.getAwayMsOrMax() < Long.MAX_VALUE);
        assertNotNull(plugin.getPollTask());
    }

    @Test
    public void h13_h16_fdWatchdogSamplesAndDestroyTearsDown() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertTrue(logged("flutter/FdWatchdog", "started pid="));
        watchdog.FdWatchdog w = fdWatchdog(a);
        shadowOf(w.thread.getLooper()).idle();
        assertTrue(logged("flutter/FdWatchdog", "sample elapsedMs="));
        c.pause().stop().destroy();
        assertNull(w.thread);
        assertNull(w.handler);
        assertTrue(a.getExecutor().isShutdown());
        assertEquals(HostDart.NOT_IMPLEMENTED, call(a, "com.ixtelor/gcloud_dolphin", "isAvailable", null));
        assertEquals(HostDart.NOT_IMPLEMENTED, call(a, "com.ixtelor/gcloud_puffer", "isAvailable", null));
    }

    @Test
    public void h17_deviceMethodHandlerGroupsOnTheAppChannels() throws Exception {
        MainActivity a = start();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 6L << 30;
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(6L << 30, call(a, APP + "device_capabilities", "getTotalMemoryBytes", null));
        assertNull(call(a, APP + "device_capabilities", "setImpellerDenylistIdentifiers", Arrays.asList(" a ", "", 3, "a")));
        assertEquals(new HashSet<>(Arrays.asList("a")), a.getSharedPreferences("modi_render_prefs", 0)
                .getStringSet("impeller_denylist_identifiers", null));
        assertNull(call(a, APP + "webview_snapshot", "captureUiLayer", args("hintUrl", "x")));
        Map<?, ?> gaid = (Map<?, ?>) call(a, APP + "gaid", "getAdvertisingId", null);
        assertEquals(false, gaid.get("providerAvailable"));
        assertNotNull(gaid.get("error"));
        assertEquals("INVALID_ARGUMENT", errorCode(a, APP + "social_share", "shareImageWithText", args("target", "x")));
        assertEquals(false, call(a, APP + "social_share", "shareImageWithText",
                args("target", "twitter", "imagePath", "/no/img.png", "text", "t")));
        File image = new File(a.getCacheDir(), "share.PNG");
        new java.io.FileOutputStream(image).close();
        addFileProvider(a);
        assertEquals(true, call(a, APP + "social_share", "shareImageWithText",
                args("target", "twitter", "imagePath", image.getPath(), "text", "t")));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("image/png", share.getType());
        assertEquals("content://com.tencent.zaohua.fileprovider/cache/share.PNG",
                String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue(((Map<?, ?>) call(a, APP + "device_storage", "getDeviceStorage", null)).containsKey("freeBytes"));
        assertEquals(3, ((Map<?, ?>) call(a, APP + "device_storage", "getAppStorage", null)).size());
        assertEquals(false, call(a, APP + "cellular_generation", "is5G", null));
        assertEquals("", call(a, APP + "cellular_generation", "getTelecomOper", null));
        assertEquals(a.getPackageManager().canRequestPackageInstalls(),
                call(a, APP + "package_update", "canRequestPackageInstalls", null));
        assertNull(call(a, APP + "package_update", "openUnknownAppSourcesSettings", null));
        assertEquals(HostDart.NOT_IMPLEMENTED, call(a, APP + "package_update", "unknown", null));
    }

    /** A GCloud lifecycle observer, as the SDK plugins register by name. */
    public static final class LifecycleProbe {
        static final List<String> calls = new java.util.ArrayList<>();

        public void onCreate(android.app.Activity activity, android.os.Bundle state) { calls.add("onCreate"); }

        public void onStart() { calls.add("onStart"); }

        public void onResume() { calls.add("onResume"); }
    }

    /** The FileProvider entry the manifest declares, with the app's paths resource. */
    private static void addFileProvider(MainActivity a) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = a.getPackageName() + ".fileprovider";
        provider.name = "androidx.core.content.FileProvider";
        provider.packageName = a.getPackageName();
        provider.grantUriPermissions = true;
        provider.metaData = new android.os.Bundle();
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", com.tencent.zaohua.R.xml.host_file_paths);
        shadowOf(a.getPackageManager()).addOrUpdateProvider(provider);
        // FileProvider caches each authority's roots statically; every test has its own data dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    private static watchdog.FdWatchdog fdWatchdog(MainActivity a) {
        try {
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField("fdWatchdog");
            f.setAccessible(true);
            return (watchdog.FdWatchdog) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
