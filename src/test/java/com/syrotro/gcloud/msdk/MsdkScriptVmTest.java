package com.syrotro.gcloud.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.vm.IMSDKVMListener;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The script VM host and the Java→JS channels, with the JS VM (libPxEmbedded) played by ShadowScriptVm. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (the extra instrumented package sets it apart): the VM host's tick loop never ends, and
// its startUp leaves PixUI's log settings changed for the process.
@Config(shadows = MsdkScriptVmTest.ShadowScriptVm.class, instrumentedPackages = "com.syrotro.gcloud.msdk.pelronix.core.vm")
public class MsdkScriptVmTest {
    @Implements(PxEmbedNative.class)
    public static class ShadowScriptVm {
        static volatile boolean started;
        static final List<String> files = new CopyOnWriteArrayList<>();
        static final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        @Implementation protected static boolean nativeIsStartUp() { return started; }

        @Implementation
        protected static int nativeStartup(Context c, AssetManager am, String p, int w, int h, int dpi, boolean main, boolean v6,
                String app, int lim, boolean st, int mph, boolean thr, String v8, int disk, boolean upd, String loc, String lang) {
            started = true;
            return 0;
        }

        @Implementation protected static int nativeVMCreate(boolean ctx, boolean dev, int tab) { return 7; }
        @Implementation protected static int nativeVMDoFile(int id, String url, int t) { files.add(id + ":" + url); return 0; }
        @Implementation protected static String nativeVMSendMessage(int id, String msg, int from, int to) { received.add(msg); return ""; }
    }

    private final List<JSONObject> seen = new ArrayList<>();

    /** The first message the VM got on a module (and observer), waiting for more as needed. */
    private JSONObject await(String module, String observerID) throws Exception {
        while (true) {
            for (JSONObject m : seen) {
                if (module.equals(m.getString("module"))
                        && (observerID == null || observerID.equals(m.getJSONObject("data").optString("observerID")))) return m;
            }
            String s = ShadowScriptVm.received.poll(3, TimeUnit.SECONDS);
            if (s == null) return null;
            seen.add(new JSONObject(s));
        }
    }

    @Test
    public void s10_s11_vmLoadsCoreThenGetsCachedAndLaterMessages() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GCloudAppLifecycle.Instance.addObserverByName("com.syrotro.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        GCloudAppLifecycle.Instance.onCreate(game, null);
        // Before the VM: the plugin result waits in the host's cache.
        IT.onPluginRetCallback(5, new MSDKRet(3), "seq1");

        MSDKScriptVMManager.startUp();
        assertTrue(ShadowScriptVm.started);
        List<String> got = new CopyOnWriteArrayList<>();
        Thread loop = new Thread(() -> MSDKScriptVMManager.loadVM(new IMSDKVMListener() {
            public void onVmInitComplete(boolean success, String msg) { got.add("init:" + success + ":" + msg); }
            public void onReceiveMessage(String msg) { got.add("msg:" + msg); }
        }));
        loop.setDaemon(true);
        loop.start();
        for (int i = 0; i < 300 && ShadowScriptVm.files.size() < 2; i++) Thread.sleep(10);
        // MSDKConfig.ini turns hot update off: the core from the assets, then the verifier, and no hot-update VM.
        assertEquals(List.of("7:asset://msdkpix/MSDKPIXCore", "7:asset://verifier"), ShadowScriptVm.files);
        assertTrue(ShadowScriptVm.received.isEmpty());

        // The VM, as host, reports its scripts loaded: the cached message and the verify message reach it.
        PxEmbedNative.CallJavaVmOnMessage(7, "All msdk js are loaded");
        JSONObject cached = await("plugin-operate-callback", "5");
        assertEquals(3, new JSONObject(cached.getJSONObject("data").getString("ret")).getInt("ret"));
        assertNotNull(await("MSDKPIXVerify", null));

        // After the load: the tick loop delivers at once; the VM's own messages reach the listener.
        IT.onPluginRetCallback(6, new MSDKRet(1), "seq2");
        assertNotNull(await("plugin-operate-callback", "6"));
        PxEmbedNative.CallJavaVmOnMessage(7, "{\"k\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("init:true:success", "msg:{\"k\":1}"), got);
    }
}
