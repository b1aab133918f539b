/*
 * Supplies a default bridge that is never available and ignores game updates, the chain check
 * shared by all bridges, and static helpers that turn game keys and values into vendor-specific
 * JSON text. Bridges link through successor: checkVendorServer calls checkSuccessor, which either
 * finishes and sends a preset message or hands the check to the next bridge. The helpers map a
 * game key to a vendor key name, quote values per vendor, and join the pairs into one JSON object.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVendorBridge implements IVendorBridge {

    /**
     * Listener for chain results; checkSuccessor calls it without a null check, so it must be set
     * before any check starts.
     */
    public PhoneInfoListener callback = null;

    /**
     * Next bridge to check; null ends the chain.
     */
    public IVendorBridge successor;

    @Override
    public final void setSuccessor(IVendorBridge successor) {
        this.successor = successor;
    }

    @Override
    public final IVendorBridge getSuccessor() {
        return this.successor;
    }

    @Override
    public boolean isSSPAvailable() {
        // Decided by runtime type alone: true only for SspVendorBridge and its subclasses.
        return this instanceof SspVendorBridge;
    }

    @Override
    public void checkVendorServer() {
        LogUtil.debug("The base vendor bridge ignore, start to check!.");
        checkSuccessor();
    }

    @Override
    public final void checkSuccessor() {
        // Once the manager reports an available adapter, the chain stops here: the listener is
        // told, and a preset is sent through this bridge's own updateGameInfo.
        if (VendorBridgeManager.getAvailableVendorBridgeAdapter() != null) {
            LogUtil.print("vendor bridge %s check success, no need to check others!", getBridgeType().getName());
            callback.onConnectFinished();

            //华为使用MessageType消息告知连接成功
            String presetParam = "{\"" + GameKey.STRATEGY_CHECK.getKey() + "\":\"0\"}";
            if (getBridgeType() == VendorBridgeType.HUAWEI || getBridgeType() == VendorBridgeType.KOGHUAWEI){
                presetParam = "{\"MessageType\":10001}";
            }
            updateGameInfo(presetParam);
            return;
        }
        if (successor == null) {
            // no successor, finished.
            LogUtil.print("check vendor bridge finished. no vendor bridge is available!");
            callback.onConnectFinished();
            return;
        }
        LogUtil.debug("start to check next successor, vendor bridge type: %s", successor.getBridgeType().getName());
        // For a base successor this re-enters checkSuccessor on it, so the chain is walked
        // recursively.
        successor.checkVendorServer();
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.NONE;
    }

    @Override
    public VendorErrCode isAvailable() {
        return VendorErrCode.FAILED;
    }

    /**
     * These update methods do nothing here; updates sent to a base bridge are dropped unless a
     * subclass overrides them.
     */
    @Override
    public void updateGameInfo(int key, String value) {

    }

    @Override
    public void updateGameInfo(String param) {

    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {

    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameInfoMap) {

    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameInfoMap) {

    }

    @Override
    public String getSystemData(VendorKey key, String param) {
        return null;
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    /**
     * 值添加双引号；部分厂商的fps、scene、tid保持原值
     */
    public static String formatGameValue(int key, String value, VendorBridgeType type) {

        // Only these vendors keep FPS, SCENE and THREAD_TID values raw. For example, FPS "60"
        // stays 60 for XIAOMI but becomes "60" with quotes for HUAWEI.
        switch (type) {
            case OPPO:
            case OPPO_COSA:
            case SAMSUNG_COMMON:
            case SAMSUNG_INTERNATIONAL:
            case XIAOMI:
                if (key == GameKey.FPS.getKey() || key == GameKey.SCENE.getKey() || key == GameKey.THREAD_TID.getKey()) {
                    return value;
                }

                return "\"" + value + "\"";
            default:
                return "\"" + value + "\"";
        }
    }

    public static String buildGameInfoJson(int key, String val, VendorBridgeType type) {
        String gameKey = BaseVendorBridge.getVendorKeyName(key, type);
        String value = formatGameValue(key, val, type);
        // OPPO_COSA uses JSONObject with the raw val and bypasses formatGameValue, so its values
        // are always JSON strings, e.g. {"<name>":"60"}.
        if (type == VendorBridgeType.OPPO_COSA) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(gameKey, val);
            } catch (JSONException e) {
                LogUtil.error("transform game data to json exception! ");
            }
            return jsonObject.toString();
        }
        // Other types concatenate the parts directly, e.g. XIAOMI with FPS and 60 gives
        // {"<name>":60}.
        StringBuilder params = new StringBuilder()
                .append("{\"")
                .append(gameKey)
                .append("\":")
                .append(value)
                .append("}");
        return params.toString();
    }

    public static String buildInfoJsonFromMap(HashMap<Integer, String> gameInfoMap, VendorBridgeType type) {
        StringBuilder jsonBuilder = new StringBuilder("{");
        // HashMap iteration order decides the key order in the output; every pair ends with a
        // comma.
        for (Map.Entry<Integer, String> entry : gameInfoMap.entrySet()) {
            int key = entry.getKey();
            String value = entry.getValue();

            //transform game key to vendor key name
            String vendorKeyName = getVendorKeyName(key, type);

            jsonBuilder.append("\"")
                    .append(vendorKeyName)
                    .append("\":")
                    .append(formatGameValue(key, value, type))
                    .append(",");
        }
        int jsonLen = jsonBuilder.length();
        // replace the trailing comma; an empty map only gets the closing brace
        if (jsonLen > 1) {
            // For example, a one-entry map gives {"<name>":60, at this point, and the trailing
            // comma becomes the closing brace.
            jsonBuilder.replace(jsonLen - 1, jsonLen, "}");
        } else {
            jsonBuilder.append("}");
        }

        LogUtil.debug("updateGameInfo jsonBuilder: " + jsonBuilder.toString());
        return jsonBuilder.toString();
    }

    /**
     * 功能： 返回不同厂商游戏信息key-value对字符串的key
     */
    public static String getVendorKeyName(int key, VendorBridgeType type) {
        // Each case scans its vendor's key enum and returns the first entry whose game key
        // matches, skipping entries without one. An unmatched key, or any other type, yields the
        // decimal key, e.g. 7 gives "7".
        switch (type) {
            case HUAWEI:

                for (HuaweiKeyMap keyMap : HuaweiKeyMap.values()) {
                    if (keyMap.gameKey != null && keyMap.gameKey.getKey() == key) {
                        return keyMap.key;
                    }
                }
                break;

            case VIVO_SOCKET:
            case VIVO_BINDER:
                for (VivoKeyMap keyMap : VivoKeyMap.values()) {
                    if (keyMap.gameKey != null && keyMap.gameKey.getKey() == key) {
                        return keyMap.key;
                    }
                }
                break;
            case OPPO:
            case OPPO_COSA:
            case SAMSUNG_COMMON:
            case SAMSUNG_INTERNATIONAL:
            case XIAOMI:
                for (CommonKeyMap keyMap : CommonKeyMap.values()) {
                    if (keyMap.gameKey != null && keyMap.gameKey.getKey() == key) {
                        return keyMap.key;
                    }
                }
                break;
            default:
                break;
        }
        //default return raw key
        return String.valueOf(key);
    }
}
