/*
 * Maps game-side integer keys to named JSON fields and message categories, and forwards device
 * info from a registered listener to the shared vendor callback. isAvailable builds that listener,
 * wires a haptics adapter into the KeyWrapper singleton, and registers the listener with
 * PigeonRegistrar and a lazily created process-wide remote registrar; it then reports the SDK as
 * not supported and clears gameInfoReady. The three updateGameInfo overloads turn single keys or
 * key maps into JSON strings carrying a MessageType code and pass them to the string overload, and
 * all of them do nothing unless gameInfoReady is true. The playing flag persists between scene
 * updates so a status message goes out only when play starts or stops.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import app.datastore.DelegatingAdapter;
import aware.AwareSdkClient;
import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.GameSceneID;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import device.phone.PhoneInfoListener;
import device.phone.PigeonRegistrar;
import haptics.HapticsAdapter;
import translator.KeyWrapper;
import sdk.callback.SdkCallbackStub;
import unnamed.LogAndStringUtil;
import video.compress.CompressionCancelledException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HuaweiBridge extends BaseVendorBridge {

    /**
     * Each constant ties a JSON field name to the GameKey whose integer value selects it and to
     * the DataCategory whose code becomes MessageType; lookups scan values() in declaration order
     * and take the first match, so a GameKey listed twice would resolve to the earlier constant.
     */
    public enum GameDataKey {

        APPVERSION("AppVersion", GameKey.MAIN_VERCODE, DataCategory.GAME_GLOBAL_DATA),

        RESOURCEVERSION("ResourceVersion", GameKey.SUB_VERCODE, DataCategory.GAME_GLOBAL_DATA),

        HDMODE("HDMode", GameKey.HD_MODEL, DataCategory.GAME_SETTING_DATA),

        PICTUREQUALITYCURLEVEL("PictureQualityCurLevel", GameKey.MODEL_LEVEL, DataCategory.GAME_SETTING_DATA),

        ANTIALIASING("AntiAliasing", GameKey.ANTIALIASING, DataCategory.GAME_SETTING_DATA),

        SHADOW("Shadow", GameKey.SHADOW, DataCategory.GAME_SETTING_DATA),

        /**
         * STATUS has no GameKey, so the key-based lookups skip it; it is only written by the
         * scene-transition branch of updateGameInfo(int, String).
         */
        STATUS("Status", null, DataCategory.GAME_PLAYING_STSTUS),

        SCENEID("SceneID", GameKey.SCENE, DataCategory.GAME_SCENE_DATA),

        CURRENTFPS("CurrentFps", GameKey.FPS, DataCategory.GAME_SCENE_DATA),

        MAXFPS("MaxFps", GameKey.FPS_TARGET, DataCategory.GAME_SCENE_DATA),

        PEOPLENUM("PeopleNum", GameKey.USERS_COUNT, DataCategory.GAME_SCENE_DATA),

        KEYTHREAD("KeyThread", GameKey.THREAD_TID, DataCategory.GAME_SCENE_DATA),

        RECOMMENDCPULEVEL("RecommendCpuLevel", GameKey.SPA_CPU_LEVEL, DataCategory.GAME_SCENE_DATA),

        RECOMMENDGPULEVEL("RecommendGpuLevel", GameKey.SPA_GPU_LEVEL, DataCategory.GAME_SCENE_DATA),

        RECOMMENDFPS("RecommendFps", GameKey.SPA_TARGET_FPS, DataCategory.GAME_SCENE_DATA),

        IMPORTANTLEVEL("ImportantLevel", GameKey.SCENE_IMPORTANCE, DataCategory.GAME_SCENE_DATA),

        SPECIALEFFECT("SpecialEffect", GameKey.BROADCAST_TYPE, DataCategory.GAME_SCENE_DATA),

        NETLATENCY("NetLatency", GameKey.NET_LATENCY, DataCategory.GAME_NET_DATA),

        NETSERVERIP("NetServerIP", GameKey.SERVER_IP, DataCategory.GAME_NET_DATA);

        /**
         * jsonName is both the emitted field name and, in updateGameInfo(int, String), the key
         * used to find the category a second time, so names must stay unique.
         */
        public final String jsonName;

        public final GameKey gameKey;

        public final DataCategory category;

        GameDataKey(String jsonName, GameKey gameKey, DataCategory category) {
            this.jsonName = jsonName;
            this.gameKey = gameKey;
            this.category = category;
        }
    }

    /**
     * json类型
     */
    public enum DataCategory {
        /**
         * NO_DEFINITION marks keys with no matching GameDataKey; callers skip or fall back on it
         * rather than emitting its -1 code.
         */
        NO_DEFINITION(-1),

        GAME_GLOBAL_DATA(0),

        GAME_SETTING_DATA(1),

        GAME_PLAYING_STSTUS(2),

        GAME_SCENE_DATA(3),

        GAME_TOUCH_DATA(4),

        GAME_NET_DATA(5),

        STRATEGY_SUPPORT(10001),

        PHONE_RESOURCE__INFO(20002);

        /**
         * Written verbatim as the MessageType number, e.g. GAME_SCENE_DATA yields "MessageType":3.
         */
        public final int code;

        DataCategory(int code) {
            this.code = code;
        }
    }
    /**
     * 是否同步游戏信息
     */
    public boolean gameInfoReady = false;

    /**
     * 是否正在播放中
     */
    public boolean playing = false;

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.HUAWEI;
    }

    /**
     * Registration happens as a side effect of the availability check, so each call replaces
     * registrar.listener with a fresh listener; on every normal return the result is
     * HUAWEI_GAMEKIT_NOT_SUPPORT with gameInfoReady false.
     */
    @Override
    public final VendorErrCode isAvailable() {
        try {
            PhoneInfoListener listener = new PhoneInfoListener() {
                @Override
                public void onPhoneInfoUpdated(String phoneInfo) {
                    try {
                        LogUtil.debug("huawei gamekit callback: %s", phoneInfo);
                        JSONObject jb = new JSONObject(phoneInfo);
                        if (jb.has("IsSupport")) {
                            callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, phoneInfo);
                        } else if (jb.has("TempCurLevel")) {
                            callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, jb.getString("TempCurLevel"));
                        } else {
                            Iterator<String> keys = jb.keys();
                            while (keys.hasNext()) {

                                String jsonKey = keys.next();

                                VendorKey vendorKey = VendorKey.getVendorKey(jsonKey);
                                if (VendorKey.UNKNOWN != vendorKey)
                                    callback.onUpdatePhoneInfo(vendorKey, jb.getString(jsonKey));
                                else
                                    callback.onUpdatePhoneInfo(jsonKey, jb.getString(jsonKey));
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure ends the dispatch with only a log entry; keys
                        // forwarded before the failure stay delivered.
                        LogUtil.error("huawei gamekit callback data parse exception!");
                    }
                }
            };

            PigeonRegistrar registrar = PigeonRegistrar.getInstance();
            String gamePackageName = AppUtil.getGamePackageName();
            Context appContext = AppUtil.getAppContext();
            Log.i("GameKit", "registerGame, packageName:" + gamePackageName + " gameCallback:" + listener);
            KeyWrapper hapticsUtil = KeyWrapper.getInstance();
            Log.w("HapticsUtil", "init Haptics Util");
            // Both context checks run before any registration, so a missing context or package
            // name aborts isAvailable with CompressionCancelledException, which the outer catch
            // rethrows unchanged.
            if (appContext == null) {
                Log.e("HapticsKit", "context values is NULL");
                throw new CompressionCancelledException("NullPointerException");
            }
            Log.d("HapticsKit", "HapticsKitAdapter initialize");
            if (appContext.getPackageName() == null) {
                Log.d("HapticsKit", "Context.getPackageName is null");
                throw new CompressionCancelledException("Context.getPackageName is null");
            }
            // The adapter takes the app's own package name, while registration below uses the game
            // package name from AppUtil; the two are read separately.
            HapticsAdapter adapter = new HapticsAdapter();
            adapter.context = appContext;
            adapter.delegate = new com.tencent.smtt.sdk.c_2();
            adapter.packageName = appContext.getPackageName();
            LogAndStringUtil.logInfo("mPkgName = ", adapter.packageName, "HapticAdapter");
            hapticsUtil.adapter = adapter;
            Log.i("GameKit", "registerGame, packageName:" + gamePackageName + " gameCallback:" + listener);
            // An empty game package name only logs; registration is skipped but the method still
            // returns HUAWEI_GAMEKIT_NOT_SUPPORT.
            if (TextUtils.isEmpty(gamePackageName)) {
                LogAndStringUtil.logWarn("register failed: invalid params: packageName:", gamePackageName, "GameKit");
            } else {
                registrar.listener = listener;
                // The remote registrar is created once per process: the null check on
                // remoteInstance is repeated under the PigeonRegistrar class lock so concurrent
                // first calls share one instance.
                if (registrar.remote == null) {
                    PigeonRegistrar instance;
                    synchronized (PigeonRegistrar.class) {
                        if (PigeonRegistrar.remoteInstance == null) {
                            PigeonRegistrar created = new PigeonRegistrar(0);
                            created.adapter = null;
                            created.remote = null;
                            created.packageName = "";
                            created.sdkClient = new AwareSdkClient(21);
                            PigeonRegistrar.remoteInstance = created;
                        }
                        instance = PigeonRegistrar.remoteInstance;
                    }
                    registrar.remote = instance;
                    Log.i("GameKit", "It is the first time calling registerGame");
                }
                PigeonRegistrar remote = (PigeonRegistrar) registrar.remote;
                DelegatingAdapter registrarAdapter = (DelegatingAdapter) registrar.adapter;
                // The outer branch has already excluded empty names, so this check holds whenever
                // it is reached.
                if (!TextUtils.isEmpty(gamePackageName)) {
                    remote.adapter = registrarAdapter;
                    remote.packageName = gamePackageName;
                    remote.listener = registrar.listener;
                    android.os.Process.myPid();
                    // The callback stub is created once and reused, so repeated registrations pass
                    // the same binder object.
                    if (remote.remote == null) {
                        remote.remote = new SdkCallbackStub(remote);
                    }
                    SdkCallbackStub callbackStub = (SdkCallbackStub) remote.remote;
                    // Both parcels come from the platform pool and are handed back with recycle()
                    // once the reply value has been read.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    data.writeString(gamePackageName);
                    data.writeStrongBinder(callbackStub);
                    int result = reply.readInt();
                    reply.recycle();
                    data.recycle();
                    Log.i("GameKit", "remote registerSdkCallback return:falsereply:" + result);
                } else {
                    Log.w("GameKit", "package " + gamePackageName + " register failed: invalid params");
                }
            }
            gameInfoReady = false;
            return VendorErrCode.HUAWEI_GAMEKIT_NOT_SUPPORT;
        } catch (Throwable thrown) {
            // Rethrows the original Throwable, checked or not, without wrapping; sneakyThrow never
            // returns, so the throw keyword only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean isSSPAvailable() {
        // Reports no SSP support; the SSP update methods below still forward to the ordinary
        // updateGameInfo overloads.
        return false;
    }

    @Override
    public final void checkVendorServer() {
        // isAvailable returns HUAWEI_GAMEKIT_NOT_SUPPORT on every normal return, so only the else
        // branch runs; checkSuccessor is called either way so the next bridge in the chain is
        // tried.
        if (isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("huawei gamekit sdk is available.");
            callback.onConnectSuccess(this);
        } else {
            LogUtil.debug("huawei gamekit sdk is not available.");
        }
        checkSuccessor();
    }

    @Override
    public final String getSSPHardwareData() {
        // A fixed "ERROR" string; this bridge has no hardware data path.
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
        // length > 2 rejects "{}" and anything shorter, so an empty object is never passed on.
        if (gameInfoReady && null != json && json.length() > 2) {
            LogUtil.debug("huawei update game json:  %s", json);
            // Once the gate passes, the JSON is logged and the registrar singleton fetched; no
            // further call is made with the string.
            PigeonRegistrar.getInstance();
        }
    }

    @Override
    public final void updateGameInfo(int key, String value) {
        if (gameInfoReady) {
            String jsonKey = null;
            // First lookup turns the integer key into a JSON name; constants with a null gameKey
            // such as STATUS are skipped.
            for (GameDataKey dataKey : GameDataKey.values()) {
                if (null != dataKey.gameKey && dataKey.gameKey.getKey() == key) {
                    jsonKey = dataKey.jsonName;
                    break;
                }
            }
            if (null != jsonKey) {
                DataCategory category = DataCategory.NO_DEFINITION;
                // Second lookup goes by name; with unique names it lands on the same constant as
                // the first lookup and yields its category.
                for (GameDataKey dataKey : GameDataKey.values()) {
                    if (dataKey.jsonName.equals(jsonKey)) {
                        category = dataKey.category;
                        break;
                    }
                }
                int messageType = category.code;
                // Every GameDataKey carries a real category, so a found name always produces a
                // message: key FPS with value "60" becomes {"CurrentFps":"60","MessageType":3}.
                if (category != DataCategory.NO_DEFINITION) {
                    StringBuilder jsonBuilder = new StringBuilder();
                    jsonBuilder.append("{\"");
                    jsonBuilder.append(jsonKey);
                    jsonBuilder.append("\":\"");
                    jsonBuilder.append(value);
                    jsonBuilder.append("\",\"MessageType\":");
                    jsonBuilder.append(messageType);
                    jsonBuilder.append("}");
                    updateGameInfo(jsonBuilder.toString());
                }

            } else {
                // Unmapped keys are sent with the number itself as field name and no MessageType,
                // e.g. key 999 with value "x" becomes {"999":"x"}.
                StringBuilder jsonBuilder = new StringBuilder();
                jsonBuilder.append("{\"");
                jsonBuilder.append(key);
                jsonBuilder.append("\":\"");
                jsonBuilder.append(value);
                jsonBuilder.append("\"}");
                updateGameInfo(jsonBuilder.toString());
            }

            // A scene key gets a second message after its SceneID one, translating the scene into
            // a playing status.
            if (key == GameKey.SCENE.getKey()) {
                //场景切换消息要转换播放状态消息
                StringBuilder jsonBuilder = new StringBuilder();
                jsonBuilder.append("{");
                GameSceneID sceneId = GameSceneID.getSceneById(value);
                // PLAYING emits Status 1 only if not already playing; MAIN_UI, SCENE_LOAD and
                // DEFAULT emit Status 0 only if playing; any other scene leaves the flag and
                // buffer untouched.
                switch (sceneId) {
                    case PLAYING:
                        if (!playing) {
                            jsonBuilder.append("\"");
                            jsonBuilder.append(GameDataKey.STATUS.jsonName);
                            jsonBuilder.append("\":1,");
                            playing = true;
                        }
                        break;
                    case MAIN_UI:
                    case SCENE_LOAD:
                    case DEFAULT:
                        if (playing) {
                            jsonBuilder.append("\"");
                            jsonBuilder.append(GameDataKey.STATUS.jsonName);
                            jsonBuilder.append("\":0,");
                            playing = false;
                        }
                        break;
                }
                // The buffer holds just "{" when no transition happened, so length > 2 means a
                // Status pair was added, giving e.g. {"Status":1,"MessageType":2}.
                if (jsonBuilder.length() > 2) {
                    jsonBuilder.append("\"MessageType\":");
                    jsonBuilder.append(GameDataKey.STATUS.category.code);
                    jsonBuilder.append("}");
                } else {
                    jsonBuilder = null;
                }
                if (null != jsonBuilder)
                    updateGameInfo(jsonBuilder.toString());
            }
        }
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> values) {
        if (gameInfoReady) {
            // Entries are grouped by category so each category is sent as one message with a
            // single MessageType.
            HashMap<DataCategory, HashMap<Integer, String>> jsonModuleList = new HashMap<>();

            for (Map.Entry<Integer, String> entry : values.entrySet()) {
                int key = entry.getKey();
                DataCategory category = DataCategory.NO_DEFINITION;
                for (GameDataKey dataKey : GameDataKey.values()) {
                    if (null != dataKey.gameKey && dataKey.gameKey.getKey() == key) {
                        category = dataKey.category;
                        break;
                    }
                }
                // Keys without a GameDataKey are dropped here, unlike the single-key overload,
                // which sends them raw.
                if (category == DataCategory.NO_DEFINITION) continue;
                if (!jsonModuleList.containsKey(category)) {
                    jsonModuleList.put(category, new HashMap<Integer, String>());
                }
                jsonModuleList.get(category).put(entry.getKey(), entry.getValue());
            }

            for (Map.Entry<DataCategory, HashMap<Integer, String>> entry : jsonModuleList.entrySet()) {
                DataCategory category = entry.getKey();
                HashMap<Integer, String> moduleKeyValues = entry.getValue();

                StringBuilder jsonBuilder = new StringBuilder();
                jsonBuilder.append("{");
                // HashMap iteration gives no fixed field order; each pair is followed by a comma,
                // so the closing MessageType always follows a separator.
                for (Map.Entry<Integer, String> keyValueEntry : moduleKeyValues.entrySet()) {
                    int key = keyValueEntry.getKey();
                    String value = keyValueEntry.getValue();

                    String jsonKey = null;
                    // The name lookup is repeated here; entries were already filtered by the same
                    // match, so it always finds a name.
                    for (GameDataKey dataKey : GameDataKey.values()) {
                        if (null != dataKey.gameKey && dataKey.gameKey.getKey() == key) {
                            jsonKey = dataKey.jsonName;
                            break;
                        }
                    }
                    if (null != jsonKey) {
                        LogAndStringUtil.appendFour(jsonBuilder, "\"", jsonKey, "\":\"", value);
                        jsonBuilder.append("\",");
                    }

                }
                jsonBuilder.append("\"MessageType\":" + category.code + "}");
                updateGameInfo(jsonBuilder.toString());
            }

        }
    }

    /**
     * 不声明受检异常直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the Throwable is thrown as-is while the signature
        // declares only the unchecked type chosen by the caller.
        throw (T) thrown;
    }

}
