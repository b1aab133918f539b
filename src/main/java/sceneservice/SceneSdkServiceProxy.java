package sceneservice;

import android.os.IBinder;
import android.os.RemoteException;

import sharedmemory.SharedMemoryBuffer;

/** Client proxy of the newer (tsdk) scene SDK service; same transactions, its own descriptor. */
public final class SceneSdkServiceProxy extends SceneServiceProxy implements IpcService {
    public SceneSdkServiceProxy(IBinder remote) {
        super(remote, "com.samsung.android.game.tsdk.ISceneSdkService");
    }

    public int initSharedMemory(SharedMemoryBuffer memory) throws RemoteException {
        return initLowLatencyIpc(memory);
    }
}
