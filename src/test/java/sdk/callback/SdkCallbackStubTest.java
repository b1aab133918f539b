package sdk.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.vendor.utils.HuaweiBridge;

import device.phone.PigeonRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Huawei iAware callbacks arriving through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallbackStubTest {
    private static final String DESCRIPTOR = "com.huawei.iaware.sdk.ISDKCallbak";

    private static boolean call(SdkCallbackStub stub, int code, String descriptor, String arg, Parcel reply) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        data.writeString(arg);
        data.setDataPosition(0);
        try {
            return stub.transact(code, data, reply, 0);
        } finally {
            data.recycle();
        }
    }

    @Test
    public void phoneInfoIsTranslatedForTheListener() throws Exception {
        List<String> seen = new ArrayList<>();
        PigeonRegistrar remote = new PigeonRegistrar(0);
        remote.packageName = "com.game";
        remote.listener = seen::add;
        SdkCallbackStub stub = new SdkCallbackStub(remote);

        assertTrue(call(stub, 1, DESCRIPTOR, "{\"temperature\":40}", null));
        assertTrue(call(stub, 1, DESCRIPTOR, "{\"IsSupport\":1,\"MessageType\":1}", null));
        assertEquals(40, new JSONObject(seen.get(0)).getInt("TempCurLevel"));
        assertEquals("{\"IsSupport\":1,\"MessageType\":1}", seen.get(1));
        assertFalse(call(stub, 1, "wrong.Descriptor", "{}", null));
        assertEquals(2, seen.size());
    }

    @Test
    public void kitVersionIsStoredAndAnswered() throws Exception {
        PigeonRegistrar remote = new PigeonRegistrar(0);
        SdkCallbackStub stub = new SdkCallbackStub(remote);
        Parcel reply = Parcel.obtain();
        assertTrue(call(stub, 2, DESCRIPTOR, "11.0.1", reply));
        reply.setDataPosition(0);
        assertEquals("1.0.0.400", reply.readString());
        assertEquals("11.0.1", remote.kitVersion);
        assertFalse(call(stub, 2, DESCRIPTOR, "11.0.2", null));
        assertEquals("11.0.2", remote.kitVersion);
        reply.recycle();
    }

    /** The vendor's haptics switch provider, answering "closed" (status 0) to getSwitchStatus. */
    public static class ClosedSwitch extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) { Bundle b = new Bundle(); b.putInt("status", 0); return b; }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (msg.equals(item.msg)) return true;
        }
        return false;
    }

    @Test
    public void hapticsLevelChecksTheSwitchOfTheAdapterHuaweiBridgeSet() throws Exception {
        Robolectric.setupContentProvider(ClosedSwitch.class, "com.huawei.haptics.switchprovider");
        AppUtil.setAppContext(RuntimeEnvironment.getApplication());
        new HuaweiBridge().isAvailable();
        SdkCallbackStub stub = (SdkCallbackStub) PigeonRegistrar.remoteInstance.remote;
        ShadowLog.clear();

        assertFalse(call(stub, 3, DESCRIPTOR, "haptic.game.shoot", null));
        assertTrue(logged("4D Switch is not open"));
        assertFalse(logged("HapticsUtil mHapticsAdapter is null"));
    }
}
