/*
 * Callbacks from the standard vendor binder service (descriptor
 * com.belmeno.mgpa.vendor.IBinderCallback): code 1 carries a type and a value.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public final class BinderCallbacks {
    public static final String DESCRIPTOR = "com.belmeno.mgpa.vendor.IBinderCallback";

    public abstract static class SystemCallback extends Binder {
        public abstract void systemCallBack(String type, String value);

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            systemCallBack(data.readString(), data.readString());
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }
}
