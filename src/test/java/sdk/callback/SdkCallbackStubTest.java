package sdk.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import device.phone.PigeonRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A3: Huawei iAware callbacks arriving through a Parcel. */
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
}
