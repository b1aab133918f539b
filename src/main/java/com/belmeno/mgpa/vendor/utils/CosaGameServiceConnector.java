/*
 * Binds to a fixed game-manager service component, keeps its Binder interface in service, and
 * wraps every remote call so callers get null or nothing instead of an exception. bindCosaService
 * stores the listener and starts the bind; serviceConnection then fills service, registers
 * callbackStub, reports to the listener, and clears service on every kind of disconnect. Any call
 * that hits DeadObjectException also clears service, so later calls short-circuit with a log until
 * a new connection arrives. Notifications come back through callbackStub and reach whichever
 * OIfaceCallback setCallback last stored.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONObject;

public final class CosaGameServiceConnector extends GameService {
    /**
     * Null until onServiceConnected, and again after any disconnect or DeadObjectException; every
     * method checks it first.
     */
    public ICosaGameSdkService service = null;
    public BindStateListener listener = null;
    /**
     * Read when each notification arrives, so a later setCallback redirects notifications without
     * registering the stub again.
     */
    public OIfaceCallback callback = null;

    /**
     * Handed to the service by registerServiceCallback; only messages whose method_type is 256
     * pass notify_info to callback, and others are logged. Parse errors and callback exceptions
     * are caught and logged, so they never travel back across Binder.
     */
    public final ICosaCallbackStub callbackStub = new ICosaCallbackStub() {
        @Override
        public void callback(String json) throws RemoteException {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("method_type") != 256) {
                    Log.d("CosaService", "game service callback mn not found:  " + json);
                } else {
                    String notifyInfo = jsonObject.getString("notify_info");
                    Log.d("CosaService", "game service callback callback:  " + notifyInfo);
                    if (callback != null) {
                        callback.onCallback(notifyInfo);
                    }
                }
            } catch (Throwable throwable) {
                Log.d("CosaService", "game service callback err: " + throwable);
            }

        }

        @Override
        public String onEvent(String event) throws RemoteException {
            return "";
        }
    };

    @Override
    public String getSdkVersion() {
        if (service == null) {
            Log.d("CosaService", "game service is not available");
            return null;
        } else {
            try {
                // Returns the remote version with ":4.1" appended, or null when there is no
                // service or the call fails.
                return service.getVersion() + ":" + "4.1";
            } catch (DeadObjectException deadObjectException) {
                // A dead remote object means the binding is gone; clearing service makes later
                // calls short-circuit until a reconnect.
                Log.d("CosaService", "game service current package err: " + deadObjectException);
                service = null;
            } catch (Throwable throwable) {
                Log.d("CosaService", "current package error" + throwable);
            }

            return null;
        }
    }

    @Override
    public String getCurrentPackage() {
        if (service == null) {
            Log.d("CosaService", "game service is not available");
            return null;
        } else {
            try {
                return service.getCurrentPackage();
            } catch (DeadObjectException deadObjectException) {
                Log.d("CosaService", "game service current package err: " + deadObjectException);
                service = null;
            } catch (Throwable throwable) {
                Log.d("CosaService", "current package error" + throwable);
            }

            return null;
        }
    }

    @Override
    public String queryCosaInfo(String request) {
        if (service == null) {
            Log.d("CosaService", "game service is not available");
            return null;
        } else {
            try {
                return service.queryCosaInfo(request);
            } catch (DeadObjectException deadObjectException) {
                Log.d("CosaService", "game service current package err: " + deadObjectException);
                service = null;
            } catch (Throwable throwable) {
                Log.d("CosaService", "current package error" + throwable);
            }

            return null;
        }
    }

    /**
     * Push failures are only logged; the caller gets no signal.
     */
    @Override
    public void pushGameInfo(String gameinfojson) {
        if (service == null) {
            Log.d("CosaService", "game service is not available");
        } else {
            try {
                service.updateGameInfo(gameinfojson);
            } catch (DeadObjectException deadObjectException) {
                Log.d("CosaService", "game service current package err: " + deadObjectException);
                service = null;
            } catch (Throwable throwable) {
                Log.d("CosaService", "current package error" + throwable);
            }

        }
    }

    /**
     * The callback is stored before the service check, so it is kept even while unbound;
     * refreshCallback only runs when connected.
     */
    @Override
    public void setCallback(OIfaceCallback oCallback) {
        callback = oCallback;
        if (service == null) {
            Log.d("CosaService", "game service is not available");
        } else {
            try {
                service.refreshCallback();
            } catch (DeadObjectException deadObjectException) {
                Log.d("CosaService", "game service current package err: " + deadObjectException);
                service = null;
            } catch (Throwable throwable) {
                Log.d("CosaService", "current package error" + throwable);
            }

        }
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d("CosaService", "game service connect!");
            ICosaGameSdkService connected;
            if (iBinder == null) {
                connected = null;
            } else {
                // queryLocalInterface returns the object itself when the service lives in this
                // process; otherwise a proxy wraps the remote binder.
                IInterface localInterface = iBinder.queryLocalInterface("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                connected = localInterface instanceof ICosaGameSdkService
                        ? (ICosaGameSdkService) localInterface
                        : new ICosaGameSdkService.ICosaGameSdkServiceStub.Proxy(iBinder);
            }
            service = connected;
            // Runs on every connect, so a rebind registers callbackStub again; a failed
            // registration is not logged, and the listener is still told.
            if (registerServiceCallback(CosaGameServiceConnector.this)) {
                Log.d("CosaService", "game service register callback ok!");
            }

            if (listener != null) {
                listener.onConnected();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("CosaService", "game service disconnect");
            service = null;
            if (listener != null) {
                listener.onDisconnected();
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.d("CosaService", "game service onBindingDied");
            service = null;
            if (listener != null) {
                listener.onDisconnected();
            }

        }

        @Override
        public void onNullBinding(ComponentName name) {
            Log.d("CosaService", "game service onNullBinding");
            service = null;
            if (listener != null) {
                listener.onDisconnected();
            }

        }
    };

    /**
     * Returns false for a null context or when bindService throws; otherwise it returns
     * bindService's own result. True only means the bind started, and service stays null until
     * onServiceConnected.
     */
    public final boolean bindCosaService(Context context, BindStateListener listeneri) {
        if (context == null) {
            Log.e("CosaService", "context is null.");
            return false;
        } else {
            // Stored before binding so that onServiceConnected can notify it.
            listener = listeneri;
            Intent i = new Intent();
            ComponentName name = new ComponentName("com.oplus.cosa", "com.oplus.cosa.gamemanagersdk.CosaGameSdkService");
            i.setComponent(name);

            try {
                boolean bindResult = context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
                String message;
                if (bindResult) {
                    message = "bind service success.";
                } else {
                    message = "bind service failed.";
                }

                Log.d("CosaService", message);
                return bindResult;
            } catch (Exception exception) {
                exception.printStackTrace();
                // Every exception is logged as a permission problem, whatever its type.
                Log.d("CosaService", "Permission denied.");
                return false;
            }
        }
    }

    /**
     * Returns the service's own answer, or false when unbound or when the call throws, and clears
     * service on DeadObjectException.
     */
    public static boolean registerServiceCallback(CosaGameServiceConnector service) {
        if (service.service != null) {
            try {
                return service.service.registerCallback(service.callbackStub);
            } catch (DeadObjectException deadObjectException) {
                Log.d("CosaService", "game service current package err: " + deadObjectException);
                service.service = null;
            } catch (Throwable throwable) {
                Log.d("CosaService", "current package error" + throwable);
            }
        }

        return false;
    }
}
