/*
 * Connects the game to a vendor bridge channel and relays data both ways. initVendorBridge first
 * passes the cloud vendor settings and the log and device helpers to VendorBridgeManager, then
 * probes the configured channel types. Its listener records the connected type, marks the bridge
 * ready, sends the start scene and replays cached game data. Vendor updates come back through
 * onUpdatePhoneInfo, where thermal values are rate-limited, reshaped into JSON and dispatched to
 * the app. Outgoing game data passes isKeyAllowed and scene transformation before reaching the
 * manager. All state is static and shared, and the send methods do nothing until a type other than
 * NONE is set.
 */
package com.belmeno.mgpa.gradish;

import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.constant.CallbackKey;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.SceneID;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.ServerConnectionListener;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VendorBridgeHelper {

    /**
     * The connection callback writes this flag and isVendorReady reads it, possibly on another
     * thread; volatile makes the new value visible to readers without locking.
     */
    private static volatile boolean vendorReady = false;

    /**
     * Minimum gap in milliseconds between two accepted thermal updates. It starts at 5000 and
     * initVendorBridge replaces it with the cloud value when a vendor config exists.
     */
    private static int thermalIntervalMs = 5 * 1000;
    /**
     * Rate-limiter state used by shouldUpdateThermal. The time starts at 0, so the first update
     * always passes the interval check. The value starts at -1, so any real level differs from it.
     */
    private static long lastThermalTime = 0;
    private static int lastThermalValue = -1;


    /**
     * Stays NONE until onConnectSuccess stores the connected channel type. While it is NONE,
     * sendGameInfo, sendGameInfoMap and both SSP send methods return at once.
     */
    private static VendorBridgeType currentVendorType = VendorBridgeType.NONE;


    /**
     * Returns the key unchanged; every outgoing key goes through it before it is put in a map or
     * call sent to the manager.
     */
    private static int passThrough(int key) {
        return key;
    }

    /**
     * Default mapping used by mapThermalLevel for types without their own rule: 0 or below gives
     * 0, 1 and 2 give 1, and 3 or more gives 2.
     */
    private static int toThermalLevel(int value) {
        return value >= 3 ? 2 : (value >= 1 ? 1 : 0);
    }

    /**
     * Must run before any send method has an effect, because only the listener registered here
     * sets the vendor type and the ready flag. Config values are applied first, so the manager has
     * them before checkAvailableVendorBridge starts probing.
     */
    public static void initVendorBridge() {
        VendorConfig vendorConfig = AppConfigManager.getInstance().config.vendorConfig;
        if (vendorConfig != null) {
            String permissionCode = vendorConfig.getPermissionCode();
            // Empty values are not forwarded. VendorConfig fills these fields with optString, so a
            // key missing from the cloud config arrives empty and is skipped here.
            if (!TextUtils.isEmpty(permissionCode)) {
                VendorBridgeManager.setConfigData(1, permissionCode);
            }
            String gameFlags = vendorConfig.getGameFlags();
            if (!TextUtils.isEmpty(gameFlags)) {
                VendorBridgeManager.setConfigData(2, gameFlags);
            }
            // Overrides the default interval even when the cloud config omitted it; in that case
            // parseConfig has already stored 5000.
            thermalIntervalMs = vendorConfig.thermalUpdateInterval;
        }

        // Gives the manager adapters that route its logging to LogUtil and its brand and
        // manufacturer queries to DeviceUtil.
        VendorBridgeManager.setProxyUtils(new IVendorBridge.LogTool() {
            @Override
            public void error(String str) {
                LogUtil.error(str);
            }

            @Override
            public void debug(String str) {
                LogUtil.debug(str);
            }

            @Override
            public boolean isDebugMode() {
                return LogUtil.isDebugLogOpen();
            }

            @Override
            public void print(String str) {
                LogUtil.print(str);
            }
        }, new IVendorBridge.OSTool() {
            @Override
            public String getBrand() {
                return DeviceUtil.getProductBrand();
            }

            @Override
            public String getManufacturer() {
                return DeviceUtil.getProductManufacture();
            }
        });

        // When no channel ids were configured, buildVendorTypeList returns null and that null is
        // passed as is. Results come back only through the listener below.
        VendorBridgeManager.checkAvailableVendorBridge(AppUtil.getAppContext(),
                buildVendorTypeList(),
                new ServerConnectionListener() {
                    @Override
                    public void onConnectSuccess(VendorBridgeType vendorBridgeType) {
                        //保存当前通道的vendor类型
                        setVendorType(vendorBridgeType);
                    }

                    @Override
                    public void onConnectFail() {

                    }

                    @Override
                    public void onConnectFinished() {
                        // The ready flag is raised before the initial scene and the cached data
                        // are sent.
                        setVendorReady(true);

                        //setup scene is the first game data transmiting to vendor
                        sendInitialData();
                        //some game data in cache need send to vendor async
                        resendCachedGameData();
                    }

                    @Override
                    public void onConnectionBroken() {

                    }

                    @Override
                    public void onUpdatePhoneInfo(VendorKey vendorKey, String value) {
                        LogUtil.debug("phone info update key: %d , value: %s", vendorKey.getKey(), String.valueOf(value));

                        // Keys not listed in this switch are logged above and otherwise ignored.
                        switch (vendorKey) {
                            case UNIQUE_ID:
                                // An empty unique id is dropped, so a previously stored id is not
                                // overwritten.
                                if (!TextUtils.isEmpty(value)) {
                                    UniqueIdHolder.setUniqueId(value);
                                }
                                break;
                            case FREQUENCY_SIGNAL:
                            case FREQUENCY_LEVEL:
                            case TEMPERATURE_LEVEL: {
                                // Rate limiting comes first. An unchanged level, or a change
                                // within thermalIntervalMs of the last accepted one, stops here
                                // before any payload is built.
                                if (!shouldSendThermal(getVendorType(), vendorKey, value)) {
                                    LogUtil.debug("thermal state update frequency is limited!.");
                                    return;
                                }

                                String thermalJson = buildThermalPayload(getVendorType(), vendorKey, value);
                                if (thermalJson == null) {
                                    LogUtil.error("wrapper vendor thermal data exception.");
                                    return;
                                }

                                // An empty JSON object serializes as "{}", which is two
                                // characters. buildThermalJson returns that for a FREQUENCY_SIGNAL
                                // value of 2, so such updates are dropped here.
                                if (thermalJson.length() <= 2) {
                                    LogUtil.error("wrapper vendor thermal data is empty, no need to send to app!");
                                    return;
                                }

                                CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, thermalJson));
                                break;
                            }
                            // The value is wrapped as a single-entry object keyed by the numeric
                            // key string. It is then queued, dispatched to the app and handed by
                            // reflection to the observer in the superframe package. A
                            // JSONException skips all three steps.
                            case FrameInterpolation: {
                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put(String.valueOf(vendorKey.getKey()), value);
                                    String json = obj.toString();
                                    VendorDataQueue.frameInterpolationQueue.offer(json);
                                    CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, json));
                                    Reflect.onClass("com.belmeno.mgpa.superframe.VendorDataObserver").field("INSTANCE").call("offer", vendorKey, value);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            // Same path as FrameInterpolation, but into the super resolution
                            // queue.
                            case SuperResolution: {
                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put(String.valueOf(vendorKey.getKey()), value);
                                    String json = obj.toString();
                                    VendorDataQueue.superResolutionQueue.offer(json);
                                    CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, json));
                                    Reflect.onClass("com.belmeno.mgpa.superframe.VendorDataObserver").field("INSTANCE").call("offer", vendorKey, value);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            // The object is dispatched even when put throws; in that case the app
                            // receives an empty object.
                            case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH: {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("PreDownloadServiceSwitch", value);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.PRE_DOWNLOAD_SERVICE, obj.toString()));
                                break;
                            }
                        }
                    }

                    @Override
                    public void onUpdatePhoneInfo(String key, String value) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put(key, value);
                            String json = obj.toString();
                            CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, json.toString()));
                            int keyId = Integer.parseInt(key);
                            // Only ids in the key filter are also passed by reflection to the
                            // input event manager.
                            if (FeatureGate.keyFilter.containsId(keyId)) {
                                Reflect.onClass("com.belmeno.mgpa.input.InputEventManager").field("INSTANCE").call("dispatchVendorKeyValueEvent", keyId, value);
                            }
                        } catch (Exception e) {
                            LogUtil.debug("update phone string/string info exception.", e);
                        }
                    }
                });
    }

    public static boolean isVendorReady() {
        return vendorReady;
    }

    /**
     * Converts the configured channel id strings to bridge types in their order and drops ids that
     * map to NONE. It returns null when no ids were parsed; an id list of only unknown strings
     * yields an empty list instead.
     */
    private static ArrayList buildVendorTypeList() {
        ArrayList ret = new ArrayList();
        ArrayList channelIds = AppConfigManager.getInstance().config.channelControl.getChannelIds();
        VendorBridgeType type;

        if (channelIds == null) {
            return null;
        }

        for (Object channelId : channelIds) {
            type = VendorBridgeType.getTypeByStr((String) channelId);
            if (type != VendorBridgeType.NONE) {
                ret.add(type);
            }
        }

        return ret;
    }


    public static String getSspHardwareData() {
        return VendorBridgeManager.getSSPHardwareData();
    }

    public static String getUniqueId() {
        return VendorBridgeManager.getSystemData(VendorKey.UNIQUE_ID.getKeyStr(), "");
    }

    public static VendorBridgeType getCurrentVendorType() {
        return currentVendorType;
    }

    public static boolean isSspAvailable() {
        return VendorBridgeManager.isSSPAvailable();
    }

    /**
     * Replays game data recorded before the bridge was ready. Numeric keys are gathered into one
     * map and sent in a single dispatchMap call, string keys are dispatched one at a time, and
     * other key types are logged and skipped. The cache is then set to null, so a second call
     * finds nothing. GameDataFlusher.flush runs in both branches.
     */
    public static void resendCachedGameData() {
        if (DataRecorder.mGameDataCacheMap != null && DataRecorder.mGameDataCacheMap.size() > 0) {
            HashMap map = new HashMap();
            for (ConcurrentHashMap.Entry<Object, String> entry : DataRecorder.mGameDataCacheMap.entrySet()) {
                if (entry.getKey() instanceof Number) {
                    map.put(entry.getKey(), String.valueOf(entry.getValue()));
                } else if (entry.getKey() instanceof String) {
                    CallbackDispatcher.getInstance().dispatch(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                } else {
                    LogUtil.error("cache data format is not matched.");
                }
            }
            CallbackDispatcher.getInstance().dispatchMap(map);
            DataRecorder.mGameDataCacheMap = null;
        } else {
            LogUtil.debug("no cache data need to resend.");
        }


        GameDataFlusher.flush();
    }

    /**
     * Server Ready之后，开始传输场景ID(场景放重要，需要有先后顺序)
     * Setup scene is the first data forward to vendor in game
     */
    private static void sendInitialScene() {
        // The map always carries the start scene. The latency scene and the three feature flags
        // are added only when configured or enabled, each flag with the value "1". Everything goes
        // out in one dispatchMap call.
        HashMap initMap = new HashMap();
        initMap.put(KogKey.SCENE.getKeyStr(), SceneID.START.getSceneID());
        if (!TextUtils.isEmpty(AppConfigManager.getInstance().config.netLatencyOptScene)) {
            initMap.put(KogKey.NET_LATENCY_OPT_SCENE.getKeyStr(), AppConfigManager.getInstance().config.netLatencyOptScene);
        }

        // channel control for local wifi advice
        if (DataRecorder.FeatureStatus.localWifiOptimize) {
            initMap.put(KogKey.LOCAL_WIFI_OPTIMIZE.getKeyStr(), "1");
        }
        // channel control for wifi uplink advice
        if (DataRecorder.FeatureStatus.wifiUpLinkOptimize) {
            initMap.put(KogKey.WIFI_UPLINK_OPTIMIZE.getKeyStr(), "1");
        }
        // channel control for smart net select advice at net abnormal
        if (DataRecorder.FeatureStatus.netSmartSelect) {
            initMap.put(KogKey.NET_SMART_SELECTION.getKeyStr(), "1");
        }

        CallbackDispatcher.getInstance().dispatchMap(initMap);
    }

    public static VendorBridgeType getVendorType() {
        return currentVendorType;
    }

    public static void sendInitialData() {
        sendInitialScene();
    }

    /**
     * Accepts a level only if it differs from the last accepted one and at least thermalIntervalMs
     * have passed since then; only accepted values update the state. Example with 5000 ms: level 1
     * is accepted at t=10000, level 2 at t=13000 is rejected (3000 < 5000), and level 2 at t=16000
     * is accepted. A repeated level is rejected however late it arrives. The value must parse as
     * an integer.
     */
    private static boolean shouldUpdateThermal(final VendorBridgeType vendorBridgeType, final VendorKey key, final String value) {
        int temperatureLevel = Integer.parseInt(value);
        if (temperatureLevel == lastThermalValue) {
            return false;
        }

        long currentTimestamp = System.currentTimeMillis();
        if (currentTimestamp - lastThermalTime < thermalIntervalMs) {
            return false;
        }

        lastThermalValue = temperatureLevel;
        lastThermalTime = currentTimestamp;

        return true;
    }


    public static VendorBridgeType setVendorType(final VendorBridgeType type) {
        currentVendorType = type;
        return currentVendorType;
    }


    public static String buildThermalPayload(final VendorBridgeType vendorBridgeType, final VendorKey key, final String value) {
        return buildThermalJson(vendorBridgeType, key, value);
    }


    public static boolean setVendorReady(final boolean ready) {
        vendorReady = ready;
        return vendorReady;
    }

    /**
     * Only the scene key is rewritten. Java evaluates the log arguments left to right, so the
     * first one shows the incoming scene. The assignment inside the second one replaces value with
     * the transformed scene, which is then recorded in DataRecorder and returned.
     */
    private static String transformSceneValue(int key, String value) {
        if (key == KogKey.SCENE.getKey()) {
            LogUtil.debug("Game data scene need transform, last: %s , new: %s", value, value = transformScene(value, VendorBridgeManager.getAvailableVendorBridgeType()));
            DataRecorder.setCurrentTransformSceneID(value);
        }
        return value;
    }

    public static boolean shouldSendThermal(final VendorBridgeType vendorBridgeType, final VendorKey key, final String value) {
        return shouldUpdateThermal(vendorBridgeType, key, value);
    }


    /**
     * <p>
     * 接收多个数据更新
     * </p>
     *
     * @param gameInfo : map
     */
    public static void sendGameInfoMap(HashMap gameInfo) {
        if (currentVendorType == VendorBridgeType.NONE) {
            return;
        }

        // Keys are rebuilt as Integer. An entry whose key is not a numeric string, or whose value
        // is not a String, throws inside the try and is only logged, so the rest of the map is
        // still sent. The filtered map goes to the manager in one updateGameInfo call, even when
        // it is empty.
        HashMap newInfo = new HashMap();

        for (Map.Entry entry : (Set<Map.Entry>) gameInfo.entrySet()) {
            String key = (String) entry.getKey();
            try {
                int keyInt = Integer.parseInt(key);
                String value = (String) entry.getValue();
                if (isKeyAllowed(keyInt, value)) {
                    newInfo.put(passThrough(keyInt), transformSceneValue(keyInt, value));
                } else {
                    LogUtil.debug("game data in map key: %d & value: %s is forbidden to send to vendor.", keyInt, value);
                }
            } catch (Exception e) {
                LogUtil.debug("game data for vendor transform exception. key: %s", key);
            }
        }

        VendorBridgeManager.updateGameInfo(newInfo);
    }


    /**
     * <p>
     * 更新游戏数据, 单个key/value
     * </p>
     */
    public static void sendGameInfo(int key, String value) {
        if (currentVendorType == VendorBridgeType.NONE) {
            return;
        }
        // Applies the same filter and scene transform as sendGameInfoMap, for a single pair.
        if (isKeyAllowed(key, value)) {
            VendorBridgeManager.updateGameInfo(passThrough(key), transformSceneValue(key, value));
        } else {
            LogUtil.debug("game data key: %d & value: %s is forbidden to send to vendor.", key, value);
        }
    }

    /**
     * Builds the JSON sent to the app for a thermal update, using the VendorKey key strings. A
     * temperature level yields the raw level, signal "2" and the mapped level. A frequency level
     * yields signal "2" and the mapped level. A frequency signal is copied only when it is not 2;
     * otherwise the result is "{}". A non-numeric value makes parseInt throw, and null is
     * returned. Example: TEMPERATURE_LEVEL "3" on a type using toThermalLevel gives temperature
     * "3", signal "2" and frequency level "2".
     */
    private static String buildThermalJson(final VendorBridgeType vendorBridgeType, final VendorKey key, final String value) {
        try {
            final JSONObject retJsonRoot = new JSONObject();
            final int thermal = Integer.parseInt(value);

            if (key == VendorKey.TEMPERATURE_LEVEL) {
                retJsonRoot.put(VendorKey.TEMPERATURE_LEVEL.getKeyStr(), String.valueOf(thermal));
                retJsonRoot.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                retJsonRoot.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(mapThermalLevel(vendorBridgeType, thermal)));
            } else if (key == VendorKey.FREQUENCY_LEVEL) {
                retJsonRoot.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                retJsonRoot.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(mapThermalLevel(vendorBridgeType, thermal)));
            } else if (key == VendorKey.FREQUENCY_SIGNAL) {
                if (thermal != 2) {
                    retJsonRoot.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), value);
                }
            }
            return retJsonRoot.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSystemDataSwitch(String defaultData) {
        // "-1" is what the caller gets when the manager call throws.
        String response = "-1";
        try {
            response = VendorBridgeManager.getSystemData(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, defaultData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static String getSystemData(VendorKey key, String defaultValue) {
        try {
            return VendorBridgeManager.getSystemData(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only the frequency pair is checked with isKeyAllowed; gameInfo entries are parsed and
     * scene-transformed but added without that check. The frequency pair is put first, so a
     * gameInfo entry with the same key replaces it. With no gameInfo, the pair goes through the
     * manager's single-pair overload.
     */
    public static void sendGameInfoToSsp(int frequencyLevelKey, String frequencyLevelValue, HashMap gameInfo) {
        if (currentVendorType == VendorBridgeType.NONE) {
            return;
        }

        if (!isKeyAllowed(frequencyLevelKey, frequencyLevelValue)) {
            return;
        }

        if (null != gameInfo) {
            HashMap newInfo = new HashMap();
            newInfo.put(frequencyLevelKey, frequencyLevelValue);


            for (Map.Entry entry : (Set<Map.Entry>) gameInfo.entrySet()) {
                try {
                    int key = Integer.parseInt((String) entry.getKey());
                    String value = (String) entry.getValue();
                    newInfo.put(passThrough(key), transformSceneValue(key, value));
                } catch (Exception e) {
                    // no processing for string key/value
                    LogUtil.debug("ssp key data shouldn't be a string, ple check!");
                }
            }

            VendorBridgeManager.updateGameInfoToSSP(newInfo);
        } else {
            VendorBridgeManager.updateGameInfoToSSP(frequencyLevelKey, frequencyLevelValue);
        }
    }

    public static void sendMergedGameInfoToSsp(HashMap mergedInfo, HashMap sspData) {
        if (currentVendorType == VendorBridgeType.NONE) {
            return;
        }

        // mergedInfo entries must pass isKeyAllowed, while sspData entries are added afterwards
        // without that check, so on a shared key the sspData value wins. Entries whose key is not
        // a numeric string are logged and skipped. The combined map is sent once, even when it is
        // empty.
        HashMap newInfo = new HashMap();

        for (Map.Entry entry : (Set<Map.Entry>) mergedInfo.entrySet()) {
            try {
                int key = Integer.parseInt((String) entry.getKey());
                String value = (String) entry.getValue();
                if (isKeyAllowed(key, value)) {
                    newInfo.put(passThrough(key), transformSceneValue(key, value));
                }
            } catch (Exception e) {
                // no processing for string key/value
                LogUtil.debug("game key data shouldn't be a string, ple check! key: %s", entry.getKey());
            }
        }

        if (null != sspData) {
            for (Map.Entry entry : (Set<Map.Entry>) sspData.entrySet()) {
                try {
                    int key = Integer.parseInt((String) entry.getKey());
                    String value = (String) entry.getValue();
                    newInfo.put(passThrough(key), transformSceneValue(key, value));
                } catch (Exception e) {
                    // no processing for string key/value
                    LogUtil.debug("ssp key data shouldn't be a string, ple check! key: %s", entry.getKey());
                }
            }
        }

        VendorBridgeManager.updateGameInfoToSSP(newInfo);
    }


    /**
     * Whether a game data key/value may be sent to the vendor.
     */
    private static boolean isKeyAllowed(final int key, final String value) {
        // A key is refused when it is a gated key whose feature is closed (scene, thread ids,
        // users count, latency, CPU or GPU level). The reset-thread and open id keys are always
        // refused. Any other key is still refused when the cloud forbidden rule matches its string
        // key and value. Example: the scene key with the scene function closed returns false
        // without consulting the forbidden rule, because && stops at the first false operand.
        return !((key == KogKey.SCENE.getKey() && !DataRecorder.isSceneFuncOpen()) ||
                (key == KogKey.THREAD_TID.getKey() && !DataRecorder.isThreadFuncOpen()) ||
                (key == KogKey.LIGHT_THREAD_TID.getKey() && !DataRecorder.isLightThreadFuncOpen()) ||
                (key == KogKey.RESET_THREAD_TID.getKey()) ||
                (key == KogKey.USERS_COUNT.getKey() && !DataRecorder.isUserCountFuncOpen()) ||
                (key == KogKey.NET_LATENCY.getKey() && !DataRecorder.isNetLatencyFuncOpen()) ||
                (key == KogKey.CPU_LEVEL.getKey() && !DataRecorder.isCpuApplyFuncOpen()) ||
                (key == KogKey.GPU_LEVEL.getKey() && !DataRecorder.isGpuApplyFuncOpen()) ||
                (key == KogKey.OPEN_ID.getKey())) &&
                (AppConfigManager.getInstance().config.forbiddenRule == null ||
                        !AppConfigManager.getInstance().config.forbiddenRule.isAllowed(String.valueOf(key), value));
    }

    public static String transformScene(String sceneID, VendorBridgeType vendorBridgeType) {
        // Returns sceneID unchanged when scene transform is closed, when no transform config is
        // loaded, or when the config returns null for it; otherwise it returns the mapped scene.
        if (DataRecorder.isSceneTransformOpen()) {
            if (AppConfigManager.getInstance().config.sceneTransform == null) {
                LogUtil.debug("can't get transform scene config from cloud, ple check it.");
                return sceneID;
            }
            String scene = AppConfigManager.getInstance().config.sceneTransform.transform(sceneID);
            return scene != null ? scene : sceneID;
        } else {
            LogUtil.debug("do not need transform scene for vendor/game/channel.");
            return sceneID;
        }
    }

    private static int mapThermalLevel(final VendorBridgeType vendorBridgeType, final int rawThermal) {
        // Maps a raw vendor thermal value to a level from 0 to 2, with thresholds that depend on
        // the channel type. Types matched by name, ignoring case, are checked first, and the rest
        // go by enum constant. For raw 2: the first name pair gives 1, the single-name rule gives
        // 2, the seven-type group gives 2, the two-type group gives 1, and the default gives 1.
        // For raw 1, only the first name pair gives 0. Raw 3 gives 2 under every rule.
        if (null != vendorBridgeType) {
            if (vendorBridgeType.getName().equalsIgnoreCase("huawei") || vendorBridgeType.getName().equalsIgnoreCase("koghuawei")) {
                return rawThermal >= 3 ? 2 : (rawThermal == 2 ? 1 : 0);
            } else if (vendorBridgeType.getName().equalsIgnoreCase("samsung2")) {
                return rawThermal >= 2 ? 2 : (rawThermal == 1 ? 1 : 0);
            }
        }
        switch (vendorBridgeType) {
            case SOCKET:
            case KOGSOCKET:
            case SAMSUNG_INTERNATIONAL:
            case XIAOMI:
            case OPPO_COSA:
            case VIVO_KOG_BINDER:
            case OPPO:
                return rawThermal >= 2 ? 2 : (rawThermal == 1 ? 1 : 0);

            case VIVO_SOCKET:
            case VIVO_BINDER:
                return rawThermal >= 3 ? 2 : (rawThermal >= 1 ? 1 : 0);

            default:
                return toThermalLevel(rawThermal);
        }
    }
}
