/*
 * Connects to a system service through a BinderClient and, once the service reports support,
 * relays game info JSON and system-data queries to it. checkVendorServer starts the bind; the bind
 * callback checks availability, registers a BridgeCallbackStub, forwards the support strategy to
 * the shared callback, and passes control to the next bridge. binderSupported is set only by a
 * successful isAvailable and gates every query and update, and each remote call is additionally
 * guarded by supportState 0 and a non-null service.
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

public final class StandardBinderV2Bridge extends BaseVendorBridge {
    /**
     * Shared client whose service and supportState are read fresh on every call rather than copied
     * into this bridge.
     */
    public final BinderClient binder = new BinderClient(2);
    /**
     * 是否支持V2版本的standard binder
     */
    public boolean binderSupported = false;

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V2;
    }

    @Override
    public final VendorErrCode isAvailable() {
        // Support is re-queried each call, and a missing service counts as -1; a RemoteException
        // leaves the previous supportState in place.
        try {
            StandardBinderService service = binder.service;
            if (service != null) {
                binder.supportState = service.getSupportState();
            } else {
                binder.supportState = -1;
            }
        } catch (RemoteException e) {
        }
        // 0: 支持, 1: 鉴权失败, -1: 不支持
        int state = binder.supportState;
        // binderSupported is only ever set to true here, so a later failed check leaves it set;
        // the supportState checks before each remote call still stop the calls.
        if (state == 0) {
            LogUtil.debug("standard binder v2 is support.");
            binderSupported = true;
            return VendorErrCode.SUCCESS;
        } else if (state == 1) {
            LogUtil.debug("standard binder v2 auth failed.");
            return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
        } else if (state == -1) {
            LogUtil.debug("standard binder v2 is not support.");
            return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
        }
        // Any state other than 0, 1 or -1 maps to FAILED.
        LogUtil.debug("standard binder v2 sdk check failed.");
        return VendorErrCode.FAILED;
    }

    @Override
    public final boolean isSSPAvailable() {
        return true;
    }

    @Override
    public final void checkVendorServer() {
        // The 1000 ms timer below is scheduled independently of this bind callback, and both paths
        // end in checkSuccessor.
        binder.bind(AppUtil.getAppContext(), new BinderBindCallback() {
            @Override
            public void bindCallBack() {
                LogUtil.debug("standard binder v2, register callback success.");
                if (isAvailable() == VendorErrCode.SUCCESS) {
                    callback.onConnectSuccess(StandardBinderV2Bridge.this);
                    BridgeCallbackStub callbackStub = new BridgeCallbackStub(StandardBinderV2Bridge.this);
                    // Registration and the strategy fetch each recheck supportState and the
                    // service, since either can change after isAvailable returned.
                    if (binder.supportState == 0) {
                        StandardBinderService service = binder.service;
                        if (service != null) {
                            try {
                                service.registerCallback(callbackStub);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                    String strategy = null;
                    if (binder.supportState == 0) {
                        StandardBinderService service = binder.service;
                        if (service != null) {
                            try {
                                strategy = service.getSupportStrategy();
                            } catch (RemoteException e) {
                                strategy = null;
                            }
                        }
                    }
                    // strategy is null when the service is gone or the call failed, and is
                    // forwarded even then.
                    callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, strategy);
                }
                checkSuccessor();
            }
        });
        // Each call starts a new Timer whose task runs once after 1000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                LogUtil.debug("standard binder v2 bind timeout, is not available.");
                checkSuccessor();
            }
        }, 1000);
    }

    @Override
    public final String getSystemData(VendorKey vendorKey, String content) {
        if (binderSupported) {
            // STRATEGY_SUPPORT returns the strategy string and, on failure, breaks out to the
            // final null; every other key sends the VendorKey's integer code together with
            // content.
            switch (vendorKey) {
                case STRATEGY_SUPPORT: {
                    if (binder.supportState == 0) {
                        StandardBinderService service = binder.service;
                        if (service != null) {
                            try {
                                return service.getSupportStrategy();
                            } catch (RemoteException e) {
                            }
                        }
                    }
                    break;
                }
                default: {
                    int key = vendorKey.getKey();
                    if (binder.supportState == 0) {
                        StandardBinderService service = binder.service;
                        if (service != null) {
                            try {
                                return service.getSystemData(key, content);
                            } catch (RemoteException e) {
                                return null;
                            }
                        }
                    }
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public final String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public final void updateGameInfoToSSP(int key, String value) {
        updateGameInfo(key, value);
    }

    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> values) {
        updateGameInfo(values);
    }

    @Override
    public final void updateGameInfo(String json) {
        // The same length > 2 filter keeps "{}" and shorter strings from reaching the service.
        if (binderSupported && null != json && json.length() > 2) {
            LogUtil.debug("binder v2 update game json: %s", json);
            if (binder.supportState == 0) {
                StandardBinderService service = binder.service;
                if (service != null) {
                    try {
                        service.updateGameInfo(json);
                    } catch (RemoteException e) {
                    }
                }
            }
        }
    }

    @Override
    public final void updateGameInfo(int key, String value) {
        if (binderSupported) {
            // The JSON is built by the base-class helper for this bridge type, then sent through
            // the string overload and its checks.
            updateGameInfo(buildGameInfoJson(key, value, VendorBridgeType.STANDARD_BINDER_V2));
        }
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> values) {
        if (binderSupported) {
            updateGameInfo(buildInfoJsonFromMap(values, VendorBridgeType.STANDARD_BINDER_V2));
        }
    }
}
