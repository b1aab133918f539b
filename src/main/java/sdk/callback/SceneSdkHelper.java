/*
 * Samsung scene SDK binding state: the bound ISceneSdkService, the callbacks the SdkCallbackStub
 * forwards to (scene info, SPA), and the bind callback run once the service connects.
 */
package sdk.callback;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import binding.SceneServiceConnection;

import com.belmeno.mgpa.vendor.utils.SamsungCallback;
import com.belmeno.mgpa.vendor.utils.SpaCallbackHandler;

import sceneservice.SceneService;
import sceneservice.SceneServiceProxy;

public final class SceneSdkHelper {
    public Context context;
    public SceneService service;
    public SamsungCallback infoCallback;
    public CallbackBinder bindCallback;
    public SpaCallbackHandler spaCallback;
    public SceneServiceConnection connection;

    public boolean isServiceReady() {
        return service != null;
    }

    /** The vendor strategy (ISceneSdkService transaction 4); null without a service or on error. */
    public String getVendorStrategy() {
        if (service == null) {
            Log.d("GameServiceHelper", "game service is not available");
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.game.tencentsdk.ISceneSdkService");
            ((SceneServiceProxy) service).remote.transact(4, data, reply, 0);
            reply.readException();
            return reply.readString();
        } catch (RemoteException e) {
            Log.e("GameServiceHelper", "getVendorStrategy failed: " + e);
            return null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
