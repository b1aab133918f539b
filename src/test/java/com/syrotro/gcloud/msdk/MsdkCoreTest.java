package com.syrotro.gcloud.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.group.MSDKGroupRet;
import com.syrotro.gcloud.msdk.api.lbs.MSDKLBSRelationRet;
import com.syrotro.gcloud.msdk.api.lifecycle.MSDKPIXPluginLifeCycleManager;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.api.login.MSDKPluginLogin;
import com.syrotro.gcloud.msdk.api.message.MSDKArgument;
import com.syrotro.gcloud.msdk.api.message.MSDKArgumentType;
import com.syrotro.gcloud.msdk.api.message.MSDKMessageModel;
import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVM;
import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVMRet;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleManager;
import com.syrotro.gcloud.msdk.pelronix.core.proxy.MSDKCallbackImpl;
import com.syrotro.gcloud.msdk.pelronix.core.proxy.MSDKCallbackProxy;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.MSDKPxViewCallback;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.MSDKPxViewManager;
import com.syrotro.gcloud.msdk.pelronix.core.sensitive.MSDKSensitive;
import com.syrotro.gcloud.msdk.pelronix.core.tdm.MSDKTDMNativeProxy;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;
import com.syrotro.gcloud.msdk.pelronix.lbs.MSDKPIXGpsHelper;
import com.syrotro.gcloud.msdk.pelronix.lbs.MSDKPIXGpsListener;
import com.syrotro.gcloud.msdk.pelronix.login.TestChLogin;
import com.syrotro.gcloud.msdk.pelronix.xg.push.IMSDKXGPushReceiverInterface;
import com.syrotro.gcloud.msdk.pelronix.xg.push.MSDKXGPushReceiver;
import com.syrotro.gcloud.msdk.tools.MSDKJSMinors;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

/** MSDK SDK calls (the JS libs' load runs first: it marks them loaded) through the SDK's own entry points (the core's calls, by name). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MsdkCoreTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The game activity reaches the SDK through the GCloud lifecycle observer the app registers.
        GCloudAppLifecycle.Instance.addObserverByName("com.syrotro.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        GCloudAppLifecycle.Instance.onCreate(game, null);
        jsMessages();
    }

    /** The messages queued for the JS core (no VM runs here, so they stay in the VM host's cache). */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> jsMessages() throws Exception {
        Field f = MSDKScriptVMManager.class.getDeclaredField("cacheMsssage");
        f.setAccessible(true);
        Queue<String> q = (Queue<String>) f.get(null);
        List<JSONObject> out = new ArrayList<>();
        for (String m; (m = q.poll()) != null; ) out.add(new JSONObject(m));
        return out;
    }

    private static JSONObject lastOn(String module) throws Exception {
        JSONObject last = null;
        for (JSONObject m : jsMessages()) if (module.equals(m.getString("module"))) last = m;
        return last;
    }

    @Test
    public void s13_lifecycleBridgeStoresParametersAndTellsJs() throws Exception {
        assertEquals(game, MSDKPlatform.getActivity());
        Intent data = new Intent("result");
        GCloudAppLifecycle.Instance.onActivityResult(7, Activity.RESULT_OK, data);
        assertEquals(7L, MSDKPIXLifeCycleManager.getParameterLong("requestCode", 3));
        assertEquals(data, MSDKPIXLifeCycleManager.getParameterObject("intent", 3));
        assertEquals("3", lastOn("android-lifecycle").getJSONObject("data").getString("methodID"));
        MSDKPIXLifeCycleManager.removeParams(3);
        assertNull(MSDKPIXLifeCycleManager.getParameterObject("intent", 3));
    }

    @Test
    public void s12_sensitiveFlagsQueuedForJs() throws Exception {
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        // Before the JS libs load, the flag waits in MSDKSensitive's own cache.
        assertNull(lastOn("msdkpix-sensitive"));
        com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit.jsDidLoadExtJavaLib();
        com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit.executeCallbacks();
        JSONObject data = lastOn("msdkpix-sensitive").getJSONObject("data");
        assertEquals("3", data.getString("methodID"));
        assertTrue(new JSONObject(data.getString("message")).getBoolean("couldCollect"));
    }

    @Test
    public void s9_loginRouterBuildsChannelPluginAndPostsToMain() throws Exception {
        TestChLogin.CALLS.clear();
        MSDKPluginLogin.login("TestCh", "{\"seqID\":\"s1\"}");
        MSDKPluginLogin.logout("TestCh", "{\"seqID\":\"s2\"}");
        assertEquals(1, TestChLogin.CALLS.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[new:s1, login:s1, logout:s2]", TestChLogin.CALLS.toString());
        try {
            MSDKPluginLogin.login("NoSuch", "{\"seqID\":\"s3\"}");
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }

    @Test
    public void s8_cachedPushCallbacksReplayedInOrder() {
        Context ctx = RuntimeEnvironment.getApplication();
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(null);
        MSDKXGPushReceiver receiver = new MSDKXGPushReceiver();
        receiver.onReceive(ctx, new Intent(XGPushBaseReceiver.ACTION_PREFIX + "SET_TAG_RESULT")
                .putExtra("errorCode", 5).putExtra("operateName", "vip"));
        receiver.onReceive(ctx, new Intent(XGPushBaseReceiver.ACTION_PREFIX + "PUSH_MESSAGE").putExtra("content", "hi"));
        final List<String> got = new ArrayList<>();
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(new IMSDKXGPushReceiverInterface() {
            public void onRegisterResult(Context c, int e, XGPushRegisterResult r) {}
            public void onUnregisterResult(Context c, int e) {}
            public void onSetTagResult(Context c, int e, String op) { got.add("tag:" + e + ":" + op); }
            public void onQueryTagsResult(Context c, int e, String d, String op) {}
            public void onDeleteTagResult(Context c, int e, String op) {}
            public void onSetAccountResult(Context c, int e, String op) {}
            public void onDeleteAccountResult(Context c, int e, String op) {}
            public void onSetAttributeResult(Context c, int e, String op) {}
            public void onDeleteAttributeResult(Context c, int e, String op) {}
            public void onTextMessage(Context c, XGPushTextMessage m) { got.add("text:" + m.content); }
            public void onNotificationClickedResult(Context c, XGPushClickedResult r) {}
            public void onNotificationShowedResult(Context c, XGPushShowedResult r) {}
        });
        assertEquals("[tag:5:vip, text:hi]", got.toString());

        // a callback that throws doesn't keep the later messages back, and isn't replayed again
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(null);
        receiver.onReceive(ctx, new Intent(XGPushBaseReceiver.ACTION_PREFIX + "SET_TAG_RESULT")
                .putExtra("errorCode", 5).putExtra("operateName", "vip"));
        receiver.onReceive(ctx, new Intent(XGPushBaseReceiver.ACTION_PREFIX + "PUSH_MESSAGE").putExtra("content", "hi"));
        got.clear();
        IMSDKXGPushReceiverInterface game = (IMSDKXGPushReceiverInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMSDKXGPushReceiverInterface.class}, (p, m, a) -> {
                    got.add(m.getName());
                    if (m.getName().equals("onSetTagResult")) throw new IllegalStateException("game callback failed");
                    return null;
                });
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(game);
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(game);
        assertEquals("[onSetTagResult, onTextMessage]", got.toString());
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(null);
    }

    @Test
    public void s6_gpsFixReportedOnceWithoutTimeoutError() {
        final List<String> got = new ArrayList<>();
        MSDKPIXGpsListener listener = new MSDKPIXGpsListener() {
            public void onSuccess(String seq, int ret, double lon, double lat) { got.add("ok:" + ret + ":" + lon + ":" + lat); }
            public void onError(String seq, int status) { got.add("err:" + status); }
        };
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MSDKPIXGpsHelper.requestLocationUpdates("g1", LocationManager.GPS_PROVIDER, 0, 0, 1000, null, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(113.9);
        fix.setLatitude(22.5);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[ok:1:113.9:22.5]", got.toString());
        // No fix at all: the timeout reports status 4.
        MSDKPIXGpsHelper.requestLocationUpdates("g2", LocationManager.GPS_PROVIDER, 0, 0, 1000, null, listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("err:4", got.get(1));
    }

    @Test
    public void s14_pluginObserversLoadedFromMsdkConfigIni() throws Exception {
        // The app's MSDKConfig.ini is read through the game activity (hot update off against the code's default on).
        assertFalse(MSDKPIXINI.isPixFaasUpdate());
        assertEquals(12, MSDKPIXINI.getGameID());
        assertEquals(12, MSDKTools.getConfig("MSDK_GAME_ID", 0));
        assertEquals("none", MSDKTools.getConfig("QQ_APP_ID", "none"));
        Field loaded = MSDKPIXPluginLifeCycleManager.class.getDeclaredField("mIsPreRegisterLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        ShadowLog.clear();
        // It names no observer class (none in this build): the next lifecycle event loads the empty list.
        GCloudAppLifecycle.Instance.onActivityResult(8, Activity.RESULT_OK, null);
        assertTrue(loaded.getBoolean(null));
        Field list = MSDKPIXPluginLifeCycleManager.class.getDeclaredField("lifeCycles");
        list.setAccessible(true);
        assertTrue(((List<?>) list.get(null)).isEmpty());
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("hook lifecycle error") || l.msg.contains("INI file error")));
    }

    @Test
    public void s15_minorsModeReadFromSettingsAndTurnOnUnsupported() throws Exception {
        Settings.Secure.putInt(game.getContentResolver(), "minors_mode", 1);
        Settings.Secure.putInt(game.getContentResolver(), "minors_mode_age_range", 3);
        MSDKJSMinors.updateMinorInfo();
        assertEquals(1, MSDKJSMinors.getMode());
        assertEquals(3, MSDKJSMinors.getAgeRange());
        MSDKJSMinors.turnOn();
        JSONObject data = lastOn("MSDKMinors").getJSONObject("data");
        assertEquals("7", data.getString("ret"));
    }

    @Test
    public void s17_tdmProxyInitializesTheTdmLibrary() {
        assertTrue(MSDKTDMNativeProxy.initialize(game));
    }

    @Test
    public void s18_openUrlWithoutPxEntryLiteReportsCode9() {
        final List<MSDKPxVMRet> got = new ArrayList<>();
        MSDKPxVM.setPxViewObserver(got::add);
        MSDKPxVM.openUrl("https://example.invalid/page");
        assertEquals(1, got.size());
        assertEquals(1511, got.get(0).methodNameID);
        assertEquals(9, got.get(0).retCode);
    }

    @Test
    public void s19_pxViewUnknownIdGivesCode11() {
        final List<String> got = new ArrayList<>();
        MSDKPxViewManager m = MSDKPxViewManager.getInstance();
        m.setListener(new MSDKPxViewCallback() {
            public void onLoadUrl(String p, int id, int code, String msg) { got.add("load:" + id + ":" + code); }
            public void onSetPosition(String p, int id, int code, String msg) {}
            public void onSetSize(String p, int id, int code, String msg) {}
            public void onSetVisibility(String p, int id, int code, String msg) { got.add("vis:" + id + ":" + code); }
            public void onViewAdded(String p, int id, int code, String msg) {}
            public void onViewMessage(String p, int id, int code, String msg) {}
            public void onViewRemoved(String p, int id, int code, String msg) { got.add("rm:" + id + ":" + code); }
        });
        int id = m.createView("game");
        m.loadUrl("p", id, "https://example.invalid");
        m.remove("p", id);
        m.setVisibility("p", id, true);
        assertEquals("[load:" + id + ":11, rm:" + id + ":0, vis:" + id + ":11]", got.toString());
    }

    @Test
    public void s20_callbackProxyKeepsArgsAndTellsJs() throws Exception {
        @SuppressWarnings("unchecked")
        Consumer<String> cb = (Consumer<String>) MSDKCallbackImpl.CreateCallback("java.util.function.Consumer", "cid", "q1");
        cb.accept("v");
        assertEquals("accept", lastOn("cid").getJSONObject("data").getString("methodName"));
        assertEquals("[v]", String.valueOf(MSDKCallbackProxy.getCallbackArgs("cid", "accept")));
        assertNull(MSDKCallbackImpl.CreateCallback("no.such.Iface", "cid", "q1"));
    }

    @Test
    public void s22_resultBeansRoundTripJson() throws Exception {
        MSDKLoginRet ret = new MSDKLoginRet("{\"ret\":1,\"msg\":\"m\",\"method_id\":101}");
        assertEquals(1, ret.retCode);
        JSONObject back = new JSONObject(ret.toJSONString());
        assertEquals(101, back.getInt("method_id"));
        MSDKRet err = new MSDKRet(3, 9, "x");
        assertEquals("x", new JSONObject(err.toJSONString()).getString("msg"));
        ArrayList<MSDKArgument> args = new ArrayList<>();
        args.add(new MSDKArgument(MSDKArgumentType.MSDKArgumentType_INT, 5));
        MSDKMessageModel model = MSDKMessageModel.parse(
                new MSDKMessageModel("m", "f", args, MSDKArgumentType.MSDKArgumentType_STRING).toJsonString());
        assertEquals(MSDKArgumentType.MSDKArgumentType_STRING, model.returnType);
        assertEquals(5, new JSONObject(model.argsJson).getJSONArray("args").getJSONObject(0).getInt("value"));
        assertEquals(MSDKArgumentType.MSDKArgumentType_UNDEFINE, MSDKMessageModel.parse("{").returnType);
        MSDKGroupRet group = new MSDKGroupRet(new MSDKGroupRet("{\"groupInfo\":[{\"groupID\":\"g1\"},{\"groupID\":\"g2\"}]}").toJSONString());
        assertEquals("g2", group.groupInfo.get(1).groupID);
        MSDKLBSRelationRet lbs = new MSDKLBSRelationRet(new MSDKLBSRelationRet("{\"personList\":[{\"openid\":\"o1\"},{\"openid\":\"o2\",\"distance\":2.5}]}").toJSONString());
        assertEquals(2.5, lbs.personList.get(1).distance, 0);
        assertEquals("o1", lbs.personList.get(0).openid);
    }
}
