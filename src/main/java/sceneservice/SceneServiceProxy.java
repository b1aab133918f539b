/*
 * Client proxy of Samsung's ISceneSdkService: callback registration (1: scene listener,
 * 2: SPA callback) and the low-latency shared memory (5). Other transactions are written by the
 * bridge through remote.
 */
package sceneservice;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import sharedmemory.SharedMemoryBuffer;

public class SceneServiceProxy implements SceneService {
    public final IBinder remote;
    private final String descriptor;

    public SceneServiceProxy(IBinder remote) {
        this(remote, "com.samsung.android.game.tencentsdk.ISceneSdkService");
    }

    protected SceneServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private int call(int code, IInterface callback, SharedMemoryBuffer memory) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            if (callback != null) {
                data.writeStrongBinder(callback.asBinder());
            }
            if (memory != null) {
                memory.writeToParcel(data);
            }
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean registerCallback(IInterface callback) throws RemoteException {
        return call(1, callback, null) != 0;
    }

    public int registerSpaCallback(IInterface callback) throws RemoteException {
        return call(2, callback, null);
    }

    public int initLowLatencyIpc(SharedMemoryBuffer memory) throws RemoteException {
        return call(5, null, memory);
    }
}
