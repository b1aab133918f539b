/*
 * Server side of WebInterface, which receives binder transactions and answers them. Transaction 1
 * unpacks an event and posts it as message 1 to the service's handler. Transaction 2 returns the
 * value stored under a key in the keyset map, or an empty string. Other codes go to Binder's
 * default handling.
 */
package app.webview;

import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.centauri.oversea.business.h5.WebService;

import app.keyset.KeysetWrapper;

import java.util.HashMap;

public final class WebInterfaceStub extends Binder implements WebInterface {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public WebInterfaceStub() {
        // Registering this object with the descriptor lets queryLocalInterface hand it directly to
        // callers in the same process.
        attachInterface(this, "com.centauri.oversea.business.h5.IWebInterface");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void notifyEvent(int what, int code, String info) {
        // The event is handed to the handler rather than processed on the binder thread, so
        // delivery happens on the handler's looper.
        Message msg = WebService.handler.obtainMessage(1);
        msg.arg1 = what;
        msg.arg2 = code;
        msg.obj = info;
        msg.sendToTarget();
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only codes in the user range, 1 through LAST_CALL_TRANSACTION, carry the interface
        // token; system transactions such as the descriptor query do not.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.centauri.oversea.business.h5.IWebInterface");
        }

        // 1598968902 is the interface transaction: answer with the descriptor.
        if (code == 1598968902) {
            reply.writeString("com.centauri.oversea.business.h5.IWebInterface");
            return true;
        } else {
            switch(code) {
                case 1:
                    int what = data.readInt();
                    int code2 = data.readInt();
                    String info = data.readString();
                    this.notifyEvent(what, code2, info);
                    reply.writeNoException();
                    return true;
                case 2:
                    // Looks up the content stored for the given key.
                    String str = data.readString();
                    String value = "";
                    // An empty key, a null or empty map, or a missing or empty entry all leave the
                    // reply as an empty string; for example, an unknown key returns "".
                    if (!TextUtils.isEmpty(str)) {
                        HashMap keys = (HashMap) KeysetWrapper.getInstance().data;
                        String found;
                        if (keys != null && !keys.isEmpty()) {
                            found = (String) keys.get(str);
                        } else {
                            found = "";
                        }
                        if (!TextUtils.isEmpty(found)) {
                            value = found;
                        }
                    }
                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
