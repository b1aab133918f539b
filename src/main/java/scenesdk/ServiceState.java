package scenesdk;

import android.content.Context;

import binding.SceneServiceConnection;

import com.belmeno.mgpa.vendor.utils.SamsungCallbackHandler;
import com.belmeno.mgpa.vendor.utils.SpaCallbackHandler2;

import sceneservice.IpcService;

/** Binding state of the tsdk scene service and the callbacks its stubs forward to. */
public final class ServiceState {
    public Context context;
    public volatile IpcService service;
    public ServiceCallback bindCallback;
    public SamsungCallbackHandler sdkCallback;
    public SpaCallbackHandler2 spaCallback;
    public SceneServiceConnection connection;

    public boolean isServiceAvailable() {
        return service != null;
    }
}
