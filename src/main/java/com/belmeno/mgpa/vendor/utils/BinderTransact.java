/*
 * Shared client side of the vendor AIDL services: one string-in/string-out transaction.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class BinderTransact {
    /** Writes the token and the arguments (String, Integer, Boolean or IBinder), returns the reply's string. */
    static String call(IBinder remote, String descriptor, int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            for (Object a : args) {
                if (a instanceof Integer) {
                    data.writeInt((Integer) a);
                } else if (a instanceof Boolean) {
                    data.writeInt((Boolean) a ? 1 : 0);
                } else if (a instanceof IBinder) {
                    data.writeStrongBinder((IBinder) a);
                } else {
                    data.writeString((String) a);
                }
            }
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply.dataAvail() > 0 ? reply.readString() : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
