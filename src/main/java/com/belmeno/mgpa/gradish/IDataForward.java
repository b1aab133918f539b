/*
 * Binder interface that sends game data as JSON strings to a data-forward service and registers a
 * callback with it. asInterface returns the local object when the binder lives in the same
 * process. Otherwise it wraps the binder in Proxy2, which marshals each call into a Parcel and
 * sends it with transact.
 */
package com.belmeno.mgpa.gradish;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IDataForward extends IInterface {
    /**
     * 注册数据转发回调函数.
     */
    void registerCallback(ForwardCallback callback);

    /**
     * 转发游戏数据.
     * 数据类型需为JSON字符串.
     */
    void updateGameInfo(String str);


    abstract class Stub extends Binder implements IDataForward {

        public static IDataForward asInterface(IBinder proxy) {
            if (proxy == null) {
                return null;
            }

            // queryLocalInterface returns an object only when the binder was created in this
            // process under the same descriptor; such calls then run directly, without
            // marshalling.
            IInterface iface = proxy.queryLocalInterface("com.belmeno.mgpa.dataforwardsdk.IDataForward");
            if (iface != null && iface instanceof IDataForward) {
                return (IDataForward) iface;
            } else {
                return new Proxy2(proxy);
            }
        }

        public static class Proxy2 implements IDataForward {

            private final IBinder remote;

            public Proxy2(IBinder proxy) {
                remote = proxy;
            }

            @Override
            public void registerCallback(ForwardCallback callback) {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // throws. The interface token must match the descriptor that the remote side
                // checks. Code 1 is this method and code 2 is updateGameInfo. Flag 0 makes the
                // call wait for the remote side; the reply is never read. Any Throwable, including
                // a dead remote, is printed and swallowed.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belmeno.mgpa.dataforwardsdk.IDataForward");
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    remote.transact(1, data, reply, 0);
                } catch (Throwable th) {
                    th.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void updateGameInfo(String str) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belmeno.mgpa.dataforwardsdk.IDataForward");
                    data.writeString(str);

                    remote.transact(2, data, reply, 0);
                } catch (Throwable th) {
                    th.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
