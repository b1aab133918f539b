/*
 * Binds to a vendor binder service through BinderClient(1) and, once the service reports support,
 * forwards strategy queries, system-data requests and game-info JSON to it. checkVendorServer
 * starts an asynchronous bind. Its callback refreshes supportState through isAvailable, notifies
 * the listener, registers a StandardBinderV1Callback and pushes the strategy-support value. A
 * one-second Timer also calls checkSuccessor, so both the bind result and the timeout reach it.
 * Every service call is guarded by supportState == 0 and a non-null service, and a RemoteException
 * either yields null or is ignored.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.RemoteException;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class StandardBinderV1Bridge extends BaseVendorBridge {

    /**
     * Holds the bound service and its supportState, which all methods read. Only isAvailable
     * refreshes supportState.
     */
    public final BinderClient binderProxy = new BinderClient(1);
    /**
     * Set true only when isAvailable sees state 0, and never reset. It gates queries and pushes.
     */
    public boolean binderSupported = false;

    @Override
    public final void checkVendorServer() {
        this.binderProxy.bind(AppUtil.getAppContext(), new BinderBindCallback() {
            @Override
            public final void bindCallBack() {
                if (StandardBinderV1Bridge.this.isAvailable() == VendorErrCode.SUCCESS) {
                    LogUtil.debug("standard binder v1, bind service success.");
                    callback.onConnectSuccess(StandardBinderV1Bridge.this);

                    StandardBinderV1Callback systemCallback = new StandardBinderV1Callback(StandardBinderV1Bridge.this);
                    if (binderProxy.supportState == 0) {
                        StandardBinderService service = binderProxy.service;
                        if (service != null) {
                            try {
                                // If registration throws a RemoteException, no thermal or status
                                // events are delivered, but the connection still counts as a
                                // success.
                                service.registerCallback(systemCallback);
                            } catch (RemoteException e) {
                                // ignored
                            }
                        }
                    }
                    callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, getSystemData(VendorKey.STRATEGY_SUPPORT, ""));
                } else {
                    LogUtil.debug("standard binder v1, bind service failed.");
                }
                checkSuccessor();
            }
        });
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                timer.cancel();
                LogUtil.debug("standard binder v1 bind timeout, is not available.");
                checkSuccessor();
            }
        }, 1000);
    }

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V1;
    }

    @Override
    public final String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public final String getSystemData(VendorKey key, String extra) {
        // Returns null when the bridge is unsupported, when the state is not 0, when the service
        // is null, or on a RemoteException.
        if (this.binderSupported) {
            if (key == VendorKey.STRATEGY_SUPPORT) {
                if (this.binderProxy.supportState == 0) {
                    StandardBinderService service = this.binderProxy.service;
                    if (service != null) {
                        try {
                            return service.getSupportStrategy();
                        } catch (RemoteException e) {
                            // ignored
                        }
                    }
                }
                // STRATEGY_SUPPORT never falls through to the generic getSystemData path, even
                // when it returns null.
                return null;
            }
            int dataKey = key.getKey();
            if (this.binderProxy.supportState == 0) {
                StandardBinderService service = this.binderProxy.service;
                if (service != null) {
                    try {
                        return service.getSystemData(dataKey, extra);
                    } catch (RemoteException e) {
                        return null;
                    }
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public final VendorErrCode isAvailable() {
        // refresh the support state from the bound service
        try {
            // A missing service is recorded as -1 (not supported). A RemoteException leaves the
            // previous supportState unchanged.
            StandardBinderService service = this.binderProxy.service;
            if (service != null) {
                this.binderProxy.supportState = service.getSupportState();
            } else {
                this.binderProxy.supportState = -1;
            }
        } catch (RemoteException e) {
            // ignored
        }
        final int supportState = this.binderProxy.supportState;
        // State 0 means success, 1 auth failure and -1 not supported. Any other value, such as 2,
        // maps to FAILED.
        if (supportState == 0) {
            LogUtil.debug("standard binder v1 is support.");
            // The other states do not clear this flag, so a bridge that once succeeded keeps
            // accepting calls.
            this.binderSupported = true;
            return VendorErrCode.SUCCESS;
        } else if (supportState == 1) {
            LogUtil.debug("standard binder v1 auth failed.");
            return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
        } else if (supportState == -1) {
            LogUtil.debug("standard binder v1 is not support.");
            return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
        } else {
            LogUtil.debug("standard binder v1 sdk check failed.");
            return VendorErrCode.FAILED;
        }
    }

    @Override
    public final boolean isSSPAvailable() {
        return true;
    }

    @Override
    public final void updateGameInfo(int key, String data) {
        if (this.binderSupported) {
            updateGameInfo(buildGameInfoJson(key, data, VendorBridgeType.STANDARD_BINDER_V1));
        }
    }

    @Override
    public final void updateGameInfoToSSP(int key, String data) {
        updateGameInfo(key, data);
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> map) {
        if (this.binderSupported) {
            updateGameInfo(buildInfoJsonFromMap(map, VendorBridgeType.STANDARD_BINDER_V1));
        }
    }

    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> map) {
        updateGameInfo(map);
    }

    @Override
    public final void updateGameInfo(String message) {
        // Null messages and messages of two characters or fewer, such as "{}", are dropped.
        if (this.binderSupported && message != null && message.length() > 2) {
            LogUtil.debug("binder v1 update game json: %s", message);
            if (this.binderProxy.supportState == 0) {
                StandardBinderService service = this.binderProxy.service;
                if (service != null) {
                    try {
                        // A RemoteException here is ignored, so that update is lost without a log
                        // entry.
                        service.updateGameInfo(message);
                    } catch (RemoteException e) {
                        // ignored
                    }
                }
            }
        }
    }
}
