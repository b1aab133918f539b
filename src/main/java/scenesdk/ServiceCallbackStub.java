/*
 * Callback binder given to the tsdk scene service. Kind 0 is the SPA callback (code 1: a string
 * for the SPA handler); any other kind is the scene listener (code 1: thermal level, code 2: data
 * id and push result).
 */
package scenesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class ServiceCallbackStub extends Binder implements IInterface {
    private final ServiceState state;
    private final int kind;
    private final String descriptor;

    public ServiceCallbackStub(ServiceState state, int kind) {
        this.state = state;
        this.kind = kind;
        descriptor = kind == 0 ? "com.samsung.android.game.tsdk.IToTGPACallback" : "com.samsung.android.game.tsdk.ISceneSdkListener";
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(descriptor);
        if (kind == 0) {
            state.spaCallback.totgpa(data.readString());
        } else if (code == 1) {
            state.sdkCallback.systemCallBack(data.readInt());
        } else {
            int dataId = data.readInt();
            state.sdkCallback.resultCallBack(dataId, data.readInt());
        }
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
