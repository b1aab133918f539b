/*
 * Finds the vendor channel this device answers on and routes game data and system-data queries
 * to it. The configured channel types become a chain of bridges, each checking its service and
 * passing on to the next; the first that connects becomes the available bridge.
 */
package com.belmeno.mgpa.vendor;

import android.content.Context;

import com.belmeno.mgpa.vendor.utils.BaseVendorBridge;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.belmeno.mgpa.vendor.utils.PhoneInfoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VendorBridgeManager {
    /** 1: permission code, 2: game flags. */
    public static final HashMap<Integer, String> configData = new HashMap<>();
    private static volatile IVendorBridge available;

    public static void setConfigData(int key, String value) {
        configData.put(key, value);
    }

    public static void setProxyUtils(IVendorBridge.LogTool logTool, IVendorBridge.OSTool os) {
        LogUtil.setProxy(logTool);
    }

    /** The bridge class of a channel type, loaded by name; null when there is none or it is not in the build. */
    private static BaseVendorBridge newBridge(VendorBridgeType type) {
        String name;
        switch (type) {
            case XIAOMI: name = "XiaomiBridge"; break;
            case OPPO: name = "OppoVendorBridge"; break;
            case SAMSUNG_COMMON: name = "SamsungVendorBridge"; break;
            case SAMSUNG_INTERNATIONAL: name = "SamsungSceneSdkHelper"; break;
            case HUAWEI:
            case KOGHUAWEI: name = "HuaweiBridge"; break;
            case STANDARD_BINDER_V1: name = "StandardBinderV1Bridge"; break;
            case STANDARD_BINDER_V2: name = "StandardBinderV2Bridge"; break;
            default: return null;
        }
        try {
            return (BaseVendorBridge) Class.forName("com.belmeno.mgpa.vendor.utils." + name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            LogUtil.error("vendor bridge " + name + " is not available: " + e);
            return null;
        }
    }

    /**
     * Checks the given channel types in order. The listener hears onConnectSuccess for the bridge
     * that connects, onConnectFail when none did, and onConnectFinished once.
     */
    public static void checkAvailableVendorBridge(Context context, ArrayList types, ServerConnectionListener listener) {
        available = null;
        AtomicBoolean finished = new AtomicBoolean();
        PhoneInfoListener callback = new PhoneInfoListener() {
            @Override
            public void onConnectSuccess(IVendorBridge bridge) {
                if (available == null) {
                    available = bridge;
                    listener.onConnectSuccess(bridge.getBridgeType());
                }
            }

            @Override
            public void onConnectFinished() {
                if (finished.compareAndSet(false, true)) {
                    if (available == null) {
                        listener.onConnectFail();
                    }
                    listener.onConnectFinished();
                }
            }

            @Override
            public void onUpdatePhoneInfo(VendorKey key, String value) {
                listener.onUpdatePhoneInfo(key, value);
            }

            @Override
            public void onUpdatePhoneInfo(String key, String value) {
                listener.onUpdatePhoneInfo(key, value);
            }
        };
        List<BaseVendorBridge> chain = new ArrayList<>();
        if (types != null) {
            for (Object t : types) {
                BaseVendorBridge bridge = newBridge((VendorBridgeType) t);
                if (bridge != null) {
                    bridge.callback = callback;
                    if (!chain.isEmpty()) {
                        chain.get(chain.size() - 1).setSuccessor(bridge);
                    }
                    chain.add(bridge);
                }
            }
        }
        if (chain.isEmpty()) {
            callback.onConnectFinished();
            return;
        }
        chain.get(0).checkVendorServer();
    }

    public static IVendorBridge getAvailableVendorBridgeAdapter() {
        return available;
    }

    public static VendorBridgeType getAvailableVendorBridgeType() {
        IVendorBridge bridge = available;
        return bridge == null ? VendorBridgeType.NONE : bridge.getBridgeType();
    }

    public static void updateGameInfo(int key, String value) {
        IVendorBridge bridge = available;
        if (bridge != null) {
            bridge.updateGameInfo(key, value);
        }
    }

    public static void updateGameInfo(String json) {
        IVendorBridge bridge = available;
        if (bridge != null) {
            bridge.updateGameInfo(json);
        }
    }

    public static void updateGameInfo(HashMap map) {
        IVendorBridge bridge = available;
        if (bridge != null) {
            bridge.updateGameInfo((HashMap<Integer, String>) map);
        }
    }

    public static void updateGameInfoToSSP(int key, String value) {
        IVendorBridge bridge = available;
        if (bridge != null) {
            bridge.updateGameInfoToSSP(key, value);
        }
    }

    public static void updateGameInfoToSSP(HashMap map) {
        IVendorBridge bridge = available;
        if (bridge != null) {
            bridge.updateGameInfoToSSP((HashMap<Integer, String>) map);
        }
    }

    /** The vendor's answer for key (param goes with the query); "" when no bridge is available or it has none. */
    public static String getSystemData(VendorKey key, String param) {
        IVendorBridge bridge = available;
        String value = bridge == null ? null : bridge.getSystemData(key, param);
        return value == null ? "" : value;
    }

    public static String getSystemData(String keyStr, String param) {
        return getSystemData(VendorKey.getVendorKey(keyStr), param);
    }

    public static String getSSPHardwareData() {
        IVendorBridge bridge = available;
        return bridge == null ? "ERROR" : bridge.getSSPHardwareData();
    }

    public static boolean isSSPAvailable() {
        IVendorBridge bridge = available;
        return bridge != null && bridge.isSSPAvailable();
    }
}
