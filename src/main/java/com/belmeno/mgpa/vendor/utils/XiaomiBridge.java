/*
 * Connects the vendor layer to a Xiaomi game-booster service reached by reflection on
 * com.xiaomi.joyose.JoyoseManager, through which it reports readiness, answers system-data queries
 * and pushes game info as JSON. checkVendorServer runs the isAvailable probe first. Only a
 * successful probe sets sdkAvailable, notifies the callback, registers the thermal and system
 * callbacks and pushes the strategy-support value. Every updateGameInfo overload ends in the
 * String overload, and each one is dropped while sdkAvailable is false. Control always moves on to
 * checkSuccessor, whatever the probe returned.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import centauri.CentauriHelper;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import thermal.ThermalControl;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public final class XiaomiBridge extends BaseVendorBridge {

    /**
     * Set only by a successful isAvailable and never cleared in this class. It gates every
     * game-info push and nothing else.
     */
    public boolean sdkAvailable = false;

    @Override
    public final void checkVendorServer() {
        if (isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("xiaomi sdk is available.");
            // The connection is reported before the callbacks are registered and before the
            // strategy value is pushed, so the listener already holds this bridge when those
            // updates arrive.
            callback.onConnectSuccess(this);
            startCallback();
            callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, getSystemData(VendorKey.STRATEGY_SUPPORT, ""));
        } else {
            LogUtil.debug("xiaomi sdk is not available.");
        }
        // Runs on both branches, so the successor check happens after a success as well as after a
        // failure.
        checkSuccessor();
    }

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.XIAOMI;
    }

    @Override
    public final String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public final String getSystemData(VendorKey key, String extra) {
        // Three keys map to fixed GameBoosterHelper codes. Every other key passes its own
        // key.getKey() value along with extra.
        switch (key) {
            case STRATEGY_SUPPORT :
                return CentauriHelper.callGameBooster(1003, null);
            case UNIQUE_ID :
                // A null reply, or JSON without a "uuid" field, falls through to the NO_SUPPORT
                // code. A parse failure gives the EXCEPTION code. Callers receive either a real
                // uuid or one of these error-code strings, all as a plain String.
                String jsonStr = CentauriHelper.callGameBooster(1002, null);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.has("uuid")) {
                            String uuid = jsonObject.getString("uuid");
                            // For example, {"uuid":""} yields the permission-error code and not an
                            // empty id.
                            return TextUtils.isEmpty(uuid) ? VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_PERMISSION_ERROR.getStringCode() : uuid;
                        }
                    } catch (Exception e) {
                        LogUtil.debug("xiaomi device get unique id exception!");
                        return VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_EXCEPTION.getStringCode();
                    }
                }
                return VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_NO_SUPPORT.getStringCode();
            case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH:
                return CentauriHelper.callGameBooster(1006, extra);
            default:
                return CentauriHelper.callGameBooster(key.getKey(), extra);
        }
    }

    @Override
    public final VendorErrCode isAvailable() {
        boolean success = false;
        // When ThermalControl reports no support, the reflective probe is skipped and the method
        // returns the not-supported code.
        if (!ThermalControl.isSupported()) {
            Log.e("GameBoosterProxy", "the system dont support the gamebooster");
        } else {
            try {
                Class<?> joyoseClass = Class.forName("com.xiaomi.joyose.JoyoseManager");
                Class<?> parameterTypes[] = new Class[2];
                parameterTypes[0] = Integer.TYPE;
                parameterTypes[1] = String.class;
                // Looks up handleGameBoosterForSync(int, String). setAccessible allows a
                // non-public method, and the null receiver in invoke means the method must be
                // static. Any failure in this chain is caught and leaves success false.
                Method method2 = joyoseClass.getDeclaredMethod("handleGameBoosterForSync", parameterTypes);
                method2.setAccessible(true);
                String jsonString = (String) method2.invoke(null, new Object[]{1001, null});
                if (jsonString != null) {
                    JSONObject result = new JSONObject(jsonString);
                    // A reply with no "result" field, or one that isn't a boolean, counts as
                    // unavailable.
                    success = result.optBoolean("result", false);
                }
            } catch (Exception e) {
                Log.e("GameBoosterProxy", "the call throw an exception " + e.toString());
            }
        }

        if (success) {
            // Once true, this flag stays true even if a later probe fails.
            sdkAvailable = true;
            return VendorErrCode.SUCCESS;
        }
        return VendorErrCode.XIAOMI_MOBILE_NOT_SUPPORT_SDK;
    }

    @Override
    public final boolean isSSPAvailable() {
        return true;
    }

    @Override
    public final void updateGameInfo(int key, String data) {
        if (sdkAvailable) {
            updateGameInfo(buildGameInfoJson(key, data, VendorBridgeType.XIAOMI));
        }
    }

    @Override
    public final void updateGameInfoToSSP(int key, String data) {
        // SSP pushes take the same path as ordinary pushes on this bridge.
        updateGameInfo(key, data);
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> map) {
        if (sdkAvailable) {
            updateGameInfo(buildInfoJsonFromMap(map, VendorBridgeType.XIAOMI));
        }
    }

    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> map) {
        updateGameInfo(map);
    }

    /**
     * The thermal receiver, its callback and the registered flag are static on ThermalControl, so
     * only the first successful run registers them. The system callback is registered on every
     * call.
     */
    private void startCallback() {
        Context context = AppUtil.getAppContext();
        ThermalControlCallback thermalControlCallback = new ThermalControlCallback(this);
        SystemCallbackHandler systemCallbackHandler = new SystemCallbackHandler(this);
        try {
            // register the thermal change receiver only once
            if (!ThermalControl.registered && ThermalControl.isSupported()) {
                IntentFilter filter = new IntentFilter("action_thermal_control_change");
                // On API 34 and above, registration goes through a separate helper instead of the
                // plain registerReceiver call.
                if (Build.VERSION.SDK_INT >= 34) {
                    com.android.billingclient.api.a_2.p(context, ThermalControl.receiver, filter);
                } else {
                    context.registerReceiver(ThermalControl.receiver, filter);
                }
                // This is set only with the first registration. On later runs the
                // thermalControlCallback built above is not used.
                ThermalControl.thermalCallback = thermalControlCallback;
                ThermalControl.registered = true;
            }
            // Any exception in this block is logged and swallowed. If the thermal registration
            // throws, registered stays false, so a later call tries again.
            CentauriHelper.registerSystemCallback(context, systemCallbackHandler);
        } catch (Exception e) {
            LogUtil.debug("xiaomi register game callback failed.");
        }
    }

    @Override
    public final void updateGameInfo(String paramString) {
        String errMsg = null;
        if (sdkAvailable) {
            // Payloads of two characters or fewer are dropped. For example, "{}" has length 2 and
            // is never sent.
            if (paramString != null && paramString.length() > 2) {
                LogUtil.debug("xiaomi update game json: %s", paramString);
                if (ThermalControl.isSupported()) {
                    try {
                        Class<?> joyoseClass = Class.forName("com.xiaomi.joyose.JoyoseManager");
                        Class<?> parameterTypes[] = new Class[2];
                        parameterTypes[0] = Integer.TYPE;
                        parameterTypes[1] = String.class;
                        Method method2 = joyoseClass.getDeclaredMethod("handleGameBoosterForOneway", parameterTypes);
                        method2.setAccessible(true);
                        // A one-way call with the fixed int 1. Returning here skips the error
                        // logging below.
                        method2.invoke(null, new Object[]{1, paramString});
                        return;
                    } catch (Exception e) {
                        errMsg = "the call throw an exception " + e.toString();
                    }
                } else {
                    errMsg = "the system dont support the gamebooster";
                }

                if (errMsg != null) {
                    Log.e("GameBoosterProxy", errMsg);
                }
            }
        }
    }
}
