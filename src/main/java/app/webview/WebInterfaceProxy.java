/*
 * Client side of WebInterface: marshals each call into a parcel and sends it through the remote
 * binder.
 */
package app.webview;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class WebInterfaceProxy implements WebInterface {
    public final IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public WebInterfaceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final void notifyEvent(int what, int code, String info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.centauri.oversea.business.h5.IWebInterface");
            data.writeInt(what);
            data.writeInt(code);
            data.writeString(info);

            // Transaction 1 with flags 0 is synchronous, so this blocks until the stub replies,
            // and readException then rethrows any exception the stub recorded. The write order
            // must match the stub's read order.
            this.remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
