/*
 * Binder interface for sending an event, made of two ints and a string, across processes.
 */
package app.webview;

import android.os.IInterface;
import android.os.RemoteException;

public interface WebInterface extends IInterface {
    void notifyEvent(int what, int code, String info) throws RemoteException;
}
