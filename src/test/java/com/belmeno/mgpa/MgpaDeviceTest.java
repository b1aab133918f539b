package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.belmeno.mgpa.bgdownload.core.PreDownloadService;
import com.belmeno.mgpa.foldscreen.FoldScreenHelper;
import com.belmeno.mgpa.function.BiLinkHelper;
import com.belmeno.mgpa.gradish.CallbackDispatcher;
import com.belmeno.mgpa.gradish.ChannelProbe;
import com.belmeno.mgpa.gradish.ConfigParser;
import com.belmeno.mgpa.gradish.PredownloadProxy;
import com.belmeno.mgpa.toolkit.constant.CallbackKey;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.ForegroundServiceUtil;
import com.belmeno.mgpa.vendor.utils.SamsungVendorBridge;
import com.mediatek.networkpolicymanager.sdk.FastSwitchListenerStub;
import com.mediatek.networkpolicymanager.sdk.FastSwitchManager;
import com.mediatek.networkpolicymanager.sdk.FastSwitchSdk;
import com.mediatek.networkpolicymanager.sdk.NetworkPolicyServiceProxy;
import com.mediatek.networkpolicymanager.sdk.NosListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import model.FastSwitchInfo;
import sharedmemory.SharedMemoryBuffer;

/** Device services and helpers, absent under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class MgpaDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        MgpaSdk.init(app);
    }

    private static NosListener listener() {
        return new NosListener() {
            public void onMonitorStateChanged(int n, int s, Bundle b) {}
            public void onMonitorSensitivityChanged(int n, int s, Bundle b) {}
            public void onMonitorLocalLinkQualityAlarm(int n, int q, Bundle b) {}
            public void onMonitorFullLinkQualityAlarm(int n, int q, Bundle b) {}
            public void onListenerStateChanged(boolean a, Bundle b) {}
            public void onServiceDie() {}
            public IBinder asBinder() { return new Binder(); }
        };
    }

    @Test
    public void fastSwitchWithoutThePolicyServiceRegistersNothing() {
        FastSwitchSdk.addNosListener(listener(), "1.0");
        assertTrue(FastSwitchManager.pendingListeners.isEmpty());
        assertFalse(FastSwitchManager.listenerRegistered);
        assertEquals(-20, FastSwitchSdk.apkCapabilityCode);
    }

    @Test
    public void capabilityQueryReachesTheFastSwitchServiceAndSetsTheCapability() {
        FastSwitchSdk sdk = FastSwitchSdk.instance;   // its first query ran as it loaded, with no service
        List<Integer> actions = new ArrayList<>();
        FastSwitchManager.service = new NetworkPolicyServiceProxy(new Binder() {   // the system's fast-switch service
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.mediatek.networkpolicymanager.INetworkPolicyService");
                if (code == 2 && data.readInt() == 1) actions.add(FastSwitchInfo.CREATOR.createFromParcel(data).action);
                reply.writeNoException();
                reply.writeInt(code == 1 ? 1 : 0x0100);   // version 1; capability 1.0
                return true;
            }
        });
        try {
            assertEquals("1.0", sdk.calculateApkCapability());
            assertEquals(Arrays.asList(19), actions);
            assertEquals("1.0", sdk.apkCapability);
            assertEquals(20, FastSwitchSdk.apkCapabilityCode);
        } finally {
            FastSwitchManager.service = null;
            sdk.apkCapability = null;
            FastSwitchSdk.apkCapabilityCode = -20;
        }
    }

    @Test
    public void permissionCallbackBinderAcknowledges() throws Exception {
        FastSwitchListenerStub stub = new FastSwitchListenerStub(1);
        stub.attachInterface(stub, "com.mcs.aidl.INotifiPermissionCallback");
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.mcs.aidl.INotifiPermissionCallback");
        data.writeInt(1);
        data.writeString("granted");
        data.setDataPosition(0);
        assertTrue(stub.transact(2, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        assertFalse(stub.transact(77, Parcel.obtain(), Parcel.obtain(), 0));
    }

    @Test
    public void aFailingListenerDoesNotKeepTheNotificationFromTheOthers() throws Exception {
        List<Integer> states = new ArrayList<>();
        for (int n = 0; n < 2; n++) {
            Binder binder = new Binder();
            NosListener l = new NosListener() {
                public void onMonitorStateChanged(int net, int s, Bundle b) throws android.os.RemoteException {
                    states.add(s);
                    throw new android.os.DeadObjectException();   // its process has died
                }
                public void onMonitorSensitivityChanged(int n, int s, Bundle b) {}
                public void onMonitorLocalLinkQualityAlarm(int n, int q, Bundle b) {}
                public void onMonitorFullLinkQualityAlarm(int n, int q, Bundle b) {}
                public void onListenerStateChanged(boolean a, Bundle b) {}
                public void onServiceDie() {}
                public IBinder asBinder() { return binder; }
            };
            FastSwitchManager.listeners.register(l);
            FastSwitchManager.listenerCapabilityMap.put(l, "1.0");
            FastSwitchManager.listenerPidMap.put(l, "100");
        }
        FastSwitchManager.pidInterfaceNameMap.put("100", "wlan0");
        Bundle extras = new Bundle();
        extras.putString("platformcapability", "1.0");
        extras.putString("apkpid", "100");
        extras.putString("interfacename", "wlan0");
        FastSwitchInfo info = new FastSwitchInfo(1, 101, extras);
        info.state = 3;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.mediatek.networkpolicymanager.fastswitch.IFastSwitchListener");
        data.writeInt(1);
        info.writeToParcel(data, 0);
        data.setDataPosition(0);
        try {
            assertTrue(new FastSwitchListenerStub(0).transact(1, data, Parcel.obtain(), 0));
            assertEquals(Arrays.asList(3, 3), states);
        } finally {
            FastSwitchManager.removeAllListeners();
        }
    }

    @Test
    public void aSamsungMapUpdateWithATextValueStillWritesTheNumbers() throws Exception {
        SamsungVendorBridge bridge = new SamsungVendorBridge();
        bridge.spaAvailable = true;
        bridge.sharedMemory = new SharedMemoryBuffer();
        HashMap<Integer, String> info = new HashMap<>();
        info.put(4, "lobby");   // a scene name where the slot takes a number
        info.put(6, "7");
        info.put(53, "9");
        bridge.updateGameInfoToSSP(info);
        java.lang.reflect.Field field = SharedMemoryBuffer.class.getDeclaredField("mapped");
        field.setAccessible(true);
        ByteBuffer memory = ((ByteBuffer) field.get(bridge.sharedMemory)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(7, memory.getInt(40));
        assertEquals(9, memory.getInt(136));
    }

    @Test
    public void probeRunsAgainAfterAPassAndKeepsEncryptedMarks() throws Exception {
        new ConfigParser().parse("{\"probe\":{\"enable\":true,\"files\":[{\"name\":\"a.pak\",\"md5\":\"m1\"}],"
                + "\"channels\":[{\"channel\":\"store\",\"provider\":\"content://none.provider/\"}]}}");
        ChannelProbe probe = new ChannelProbe();
        probe.startProbe();
        long end = System.currentTimeMillis() + 5000;
        File marks = new File(ChannelProbe.probeFilePath);
        while (!marks.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(marks.exists());
        while (ChannelProbe.isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(ChannelProbe.isRunning());
        assertFalse(com.belmeno.mgpa.toolkit.util.FileUtil.readFile(marks.getPath()).contains("{"));
    }

    @Test
    public void preDownloadSwitchAsksTheVendor() {
        assertEquals("", PredownloadProxy.isSupport());
        ShadowBuild.setManufacturer("vivo");
        assertEquals("{\"state\":false}", PredownloadProxy.isSupport());
    }

    @Test
    public void backgroundPreDownloadEndsWithoutTasks() throws Exception {
        CallbackDispatcher.getInstance().lastMessages.clear();
        Robolectric.buildService(PreDownloadService.class, new Intent("fetch")).create().startCommand(0, 1);
        String msg = waitFor(CallbackKey.PRE_DOWNLOAD_SERVICE, "FOLLOW_END");
        assertTrue(msg, msg.contains("NO_ALLOW"));
        DataRecorder.FeatureStatus.bgPreDownload = true;
        try {
            CallbackDispatcher.getInstance().lastMessages.clear();
            Robolectric.buildService(PreDownloadService.class, new Intent("start")).create().startCommand(0, 2);
            msg = waitFor(CallbackKey.PRE_DOWNLOAD_SERVICE, "FOLLOW_END");
            assertTrue(msg, msg.contains("NO_TASKS"));
        } finally {
            DataRecorder.FeatureStatus.bgPreDownload = false;
        }
    }

    private static String waitFor(CallbackKey key, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        String msg = "";
        while (System.currentTimeMillis() < end) {
            msg = String.valueOf(CallbackDispatcher.getInstance().lastMessages.get(key));
            if (msg.contains(text)) {
                break;
            }
            Thread.sleep(20);
        }
        return msg;
    }

    @Test
    public void foldStatusOfAWindowWithoutFoldingFeatures() {
        int[] status = {-5};
        FoldScreenHelper helper = FoldScreenHelper.getInstance();
        helper.init(app);
        helper.registerFoldChangeListener(s -> status[0] = s);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        helper.onActivityStart(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FoldScreenHelper.STATUS_FOLD, status[0]);
        assertFalse(helper.isFoldDevice());
        helper.onActivityStop(activity);
    }

    @Test
    public void biLinkAndBackgroundWatchdogOnAPlainDevice() {
        assertEquals(0, BiLinkHelper.INSTANCE.isWirelessDisplaying());
        assertTrue(BiLinkHelper.INSTANCE.getDualWifiState() >= 0);
        assertTrue(BiLinkHelper.INSTANCE.isSupportedWifiP2p(0));
        ShadowBuild.setManufacturer("Xiaomi");
        assertFalse(BiLinkHelper.INSTANCE.isSupportedWifiP2p(0));
        assertFalse(ForegroundServiceUtil.INSTANCE.checkDataSyncTimeout());
    }
}
