/*
 * Connection to a Samsung scene SDK service. Kind 1 fills an SdkSceneHelper (tencentsdk
 * service), kind 2 a ServiceState (tsdk service); each runs its bind callback once connected.
 */
package binding;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import scenesdk.ServiceState;
import sceneservice.SceneSdkServiceProxy;
import sceneservice.SceneServiceProxy;
import sdk.callback.SceneSdkHelper;

public final class SceneServiceConnection implements ServiceConnection {
    private final Object owner;
    private final int kind;

    public SceneServiceConnection(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (kind == 1) {
            SceneSdkHelper helper = (SceneSdkHelper) owner;
            helper.service = new SceneServiceProxy(binder);
            if (helper.bindCallback != null) {
                helper.bindCallback.bindCallBack();
            }
        } else {
            ServiceState state = (ServiceState) owner;
            state.service = new SceneSdkServiceProxy(binder);
            if (state.bindCallback != null) {
                state.bindCallback.bindCallBack();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (kind == 1) {
            ((SceneSdkHelper) owner).service = null;
        } else {
            ((ServiceState) owner).service = null;
        }
    }
}
