/*
 * Client-side proxy that sends account requests through a remote IBinder and unmarshals the reply.
 */
package connection.service;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.ParcelReader;

public final class AccountAccessorProxy implements AccountAccessor, IInterface {
    public final IBinder remote;

    public AccountAccessorProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final Account getAccount() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.common.internal.IAccountAccessor");
        Parcel reply = Parcel.obtain();
        try {
            // Synchronous transaction with code 2; readException rethrows any exception the remote
            // side wrote into the reply.
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            // On a runtime failure the reply is recycled before rethrowing, while data is recycled
            // on every path by the finally block.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        // The Account is read before the reply is recycled, since a recycled Parcel must not be
        // read.
        Account account = (Account) ParcelReader.readTypedObject(reply, Account.CREATOR);
        reply.recycle();
        return account;
    }
}
