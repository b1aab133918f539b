/*
 * Sends game information to a vendor scene SDK service over two channels. Binder transactions on
 * SceneServiceProxy carry infrequent JSON updates and queries. A SharedMemoryBuffer attached by
 * initLowLatencyIpc holds fixed-offset real-time fields. checkVendorServer installs a bind
 * callback on sceneHelper, binds to the newer service package or the older one, and starts a
 * one-second timer. When binding completes, isAvailable sets sdkAvailable and runs initIpc, which
 * sets spaAvailable; the info and shared-memory callbacks are then registered. JSON updates need
 * sdkAvailable, shared-memory writes need spaAvailable, and ten failed writes stop all further
 * writing.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import binding.SceneServiceConnection;
import sdk.callback.CallbackBinder;
import sdk.callback.SceneSdkHelper;
import sdk.callback.SdkCallbackStub;
import sceneservice.SceneService;
import sceneservice.SceneServiceProxy;
import sharedmemory.SharedMemoryBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: Samsung 性能管家组件实现
 *
 * <p>
 * 给Scene SDK 传输信息<br>
 * <p>
 * 1.通过ServiceHelper 作为Client调用<br/>
 * ServiceHelper 绑定Scene SDK的通讯Service<br/>
 * 一般用于传递非频繁更新的信息<br/>
 * <p>
 * 2.通过SharedMemory作为共享内存<br/>
 * 一般用户传递实时更新的信息<br/>
 */
@Deprecated
public final class SamsungVendorBridge extends BaseVendorBridge {

    /**
     * Holds the connection, the bound SceneService and the callback slots; the constructor clears
     * every slot except the connection, and checkVendorServer fills them.
     */
    public final SceneSdkHelper sceneHelper;
    public boolean sdkAvailable; // scene sdk 是否可用
    public boolean spaAvailable; //  samsung性能管家是否可用
    public SharedMemoryBuffer sharedMemory;  // ipc for ssp, fps

    /**
     * Shared by int and string writes; once it reaches 10, both stop writing for the life of the
     * bridge.
     */
    public int writeFailures; // spa 写内存操作失败次数
    /**
     * After 5 failed integer parses, fps values are parsed as floats and truncated instead.
     */
    public int fpsParseFailures; // 解析fps失败累加

    /**
     * Both availability flags start false, so every update is dropped until the bind callback in
     * checkVendorServer runs isAvailable.
     */
    public SamsungVendorBridge() {
        SceneSdkHelper helper = new SceneSdkHelper();
        helper.context = null;
        helper.service = null;
        helper.infoCallback = null;
        helper.bindCallback = null;
        helper.spaCallback = null;
        helper.connection = new SceneServiceConnection(helper, 1);
        sceneHelper = helper;
        sdkAvailable = false;
        spaAvailable = false;
        sharedMemory = null;
        writeFailures = 0;
        fpsParseFailures = 0;
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.SAMSUNG_COMMON;
    }

    /**
     * 获取系统能力信息
     *
     * @param key   {@link VendorKey}
     * @param value 不携带信息参数时设为空即可
     * @return 系统能力信息
     */
    @Override
    public String getSystemData(VendorKey key, String value) {
        // Only STRATEGY_SUPPORT is served; every other key is logged and returns null.
        switch (key) {
            case STRATEGY_SUPPORT:
                String strategy = sceneHelper.getVendorStrategy();
                // A null or "ERROR" strategy comes back as "ERROR"; otherwise the strategy is
                // fetched again and that second result is returned.
                if (strategy == null || strategy.equals("ERROR")) {
                    LogUtil.debug("samsung scenesdk: scenesdk get vendor strategy null.");
                    return "ERROR";
                } else {
                    return sceneHelper.getVendorStrategy();
                }
            default:
                LogUtil.debug("samsung don't support this func, key: %d", key.getKey());
        }
        return null;
    }

    /**
     * samsung 环境变量检测，如：scene sdk 初始化等
     * 此处只针对 samsung 而言。
     *
     * @return VendorErrCode 调用 samsung api 是否成功
     */
    @Override
    public VendorErrCode isAvailable() {
        try {
            // The flag copies the readiness check, so a failed check also clears a flag that was
            // set earlier.
            sdkAvailable = sceneHelper.isServiceReady();
            if (!sceneHelper.isServiceReady()) {
                LogUtil.debug("samsung scenesdk service init failed.");
                return VendorErrCode.SAMSUNG_GAME_SERVICE_HELPER_INIT_FAILED;
            }
            sdkAvailable = true;

            // Shared-memory setup failures are handled inside initIpc and never change the SUCCESS
            // result; they only leave spaAvailable false.
            initIpc();
        } catch (Exception e) {
            LogUtil.error("samsung scenesdk service init exception.");
            return VendorErrCode.SAMSUNG_GAME_SERVICE_HELPER_INIT_EXCEPTION;
        }
        return VendorErrCode.SUCCESS;
    }


    public void initIpc() {
        try {
            // A new buffer replaces any earlier one before the service is asked to attach it, so
            // sharedMemory is non-null even when setup fails.
            SharedMemoryBuffer buffer = sharedMemory = new SharedMemoryBuffer();
            SceneService service = sceneHelper.service;
            int ret = -1;
            if (service == null) {
                Log.d("GameServiceHelper", "game service is not available");
            } else {
                try {
                    ret = ((SceneServiceProxy) service).initLowLatencyIpc(buffer);
                } catch (RemoteException e) {
                    Log.d("GameServiceHelper", "game service remote exception");
                    e.printStackTrace();
                }
            }
            // Only a return of exactly 0 counts as success; a missing service or a remote error
            // leaves ret at -1.
            if (ret != 0) {
                // 初始化失败
                LogUtil.debug("samsung scenesdk: init initLowLatencyIPC failed, use SharedMemory for ipc failed. ");
                return;
            }
            spaAvailable = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("samsung scenesdk: check spa exception. ");
        }
    }

    @Override
    public boolean isSSPAvailable() {
        return spaAvailable;
    }

    @Override
    public void updateGameInfo(String gameInfoJsonStr) {
        if (!sdkAvailable) return;
        // As with the other JSON updates, strings of two characters or fewer are skipped.
        if (gameInfoJsonStr != null && gameInfoJsonStr.length() > 2) {
            LogUtil.debug("samsung update game json: %s", gameInfoJsonStr);
            SceneService service = sceneHelper.service;
            if (service == null) {
                Log.d("GameServiceHelper", "game service is not available");
            } else {
                try {
                    SceneServiceProxy proxy = (SceneServiceProxy) service;
                    // The call is marshalled by hand with the service's interface token and
                    // transaction code 3. Reading the reply's exception header turns remote errors
                    // into exceptions, and the returned int is discarded.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.samsung.android.game.tencentsdk.ISceneSdkService");
                        data.writeString(gameInfoJsonStr);
                        proxy.remote.transact(3, data, reply, 0);
                        reply.readException();
                        reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameInfo) {
        if (!sdkAvailable) return;
        updateGameInfo(BaseVendorBridge.buildInfoJsonFromMap(gameInfo, VendorBridgeType.SAMSUNG_COMMON));
    }

    @Override
    public void updateGameInfo(int gameInfoKey, String info) {
        if (!sdkAvailable) return;
        updateGameInfo(BaseVendorBridge.buildGameInfoJson(gameInfoKey, info, VendorBridgeType.SAMSUNG_COMMON));
    }

    @Override
    public void updateGameInfoToSSP(int gameInfoKey, String info) {
        // Each shared-memory field sits at a fixed byte offset: 16-byte strings at 0, 16 and 172,
        // a 32-byte string at 76, and 4-byte little-endian ints from 32 to 168.
        if (!spaAvailable) {
            LogUtil.debug("samsung scenesdk: update data to spa is not available.");
            return;
        }
        LogUtil.debug("samsung scenesdk: spa key: %d , spa value: %s", gameInfoKey, info);
        int index;
        // Default integer width; cases that set it to 0 pass a length of 0 to sharedMemory.write.
        int writeLength = 4;
        switch (gameInfoKey) {
            case 1:
                // String fields return straight after the write and, unlike the integer fields,
                // are not also sent as JSON.
                writeStringToSpa(info, 0, 16);
                return;
            case 2:
                writeStringToSpa(info, 16, 16);
                return;
            case 90:
                writeStringToSpa(info, 172, 16);
                return;
            case 4:
                index = 32;
                break;
            case 5:
                // For example, "60" parses directly, while "59.9" fails, is dropped and counts one
                // failure. Once five such failures are counted, values are parsed as Float, so
                // "59.9" becomes 59.
                int fps;

                // compatible for fps in float-string
                if (fpsParseFailures < 5) {
                    try {
                        fps = Integer.parseInt(info);
                    } catch (Exception e) {
                        LogUtil.debug("samsung scenesdk: parse fps to int exception as a int string.");
                        fpsParseFailures++;
                        return;
                    }
                } else {
                    try {
                        fps = (int) Float.parseFloat(info);
                    } catch (Exception e) {
                        LogUtil.debug("samsung scenesdk: parse fps to int exception as a float string.");
                        return;
                    }
                }

                index = 36;
                // The truncated fps is written first, then the original string is also sent
                // through the JSON path.
                writeIntToSpa(fps, index, 4);
                updateGameInfo(gameInfoKey, info);
                return;
            case 6:
                index = 40;
                break;
            case 7:
                index = 44;
                break;
            case 8:
                index = 48;
                break;
            case 9:
                index = 52;
                break;
            case 10:
                index = 56;
                break;
            case 11:
                index = 60;
                break;
            case 12:
                index = 64;
                break;
            case 13:
                index = 68;
                break;
            case 14:
                index = 72;
                break;
            case 15: // game server IP
                // Keeps the first run of digits and dots followed by a colon and port digits,
                // dropping any scheme or path around it; if nothing matches, nothing is written.
                String pattern = "[\\d.]+:\\d+";
                Pattern p = Pattern.compile(pattern);
                Matcher matcher = p.matcher(info);
                if (!matcher.find()) {
                    LogUtil.debug("samsung scenesdk: cut server ip url to ip:port failed.");
                    return;
                }
                writeStringToSpa(matcher.group(), 76, 32);
                return;
            case 16:
                index = 108;
                break;
            case 40:
                index = 112;
                break;
            case 41:
                index = 116;
                break;
            case 42:
                index = 120;
                break;
            case 43:
                index = 124;
                break;
            case 51:
                index = 128;
                break;
            case 52:
                index = 132;
                break;
            case 53:
                index = 136;
                writeLength = 4;
                break;
            case 54:
                index = 140;
                break;
            case 55:
                index = 144;
                break;
            case 56:
                index = 148;
                break;
            case 57:
                index = 152;
                break;
            case 80:
                index = 156;
                break;
            case 81:
                index = 160;
                break;
            case 82:
                index = 164;
                break;
            case 83:
                index = 168;
                break;
            default:
                index = 0;
                writeLength = 0;
                break;
        }
        // The JSON update runs before the parse, so a non-numeric value is still sent to the
        // service. A value that does not parse is then logged and nothing is written.
        updateGameInfo(gameInfoKey, info);
        int value;
        try {
            value = Integer.parseInt(info);
        } catch (NumberFormatException e) {
            LogUtil.debug("samsung scenesdk: parse value to int exception, key: %d", gameInfoKey);
            return;
        }
        writeIntToSpa(value, index, writeLength);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameInfo) {
        // The whole map is sent once as JSON first; each entry then goes through the per-key path,
        // whose integer and fps cases send their value as JSON again.
        updateGameInfo(gameInfo);
        for (Map.Entry<Integer, String> entry : gameInfo.entrySet()) {
            updateGameInfoToSSP(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String getSSPHardwareData() {
        // Hardware data comes only through Binder transaction 8 and only after shared memory was
        // set up; every failure path returns "ERROR".
        if (spaAvailable) {
            SceneService service = sceneHelper.service;
            if (service == null) {
                Log.d("GameServiceHelper", "game service is not available");
                return "ERROR";
            }
            try {
                SceneServiceProxy proxy = (SceneServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.game.tencentsdk.ISceneSdkService");
                    proxy.remote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "ERROR";
    }

    public void writeIntToSpa(int writeData, int index, int writeLength) {
        // The limit counts failures from both int and string writes.
        if (writeFailures >= 10) {
            LogUtil.debug("samsung scenesdk: update data to spa exception times > 10. ");
            return;
        }
        try {
            LogUtil.debug("samsung scenesdk: update ssp json: %s", writeData);
            // The int becomes 4 little-endian bytes, so 60 gives 0x3C, 0, 0, 0; writeLength is
            // passed to the buffer unchanged.
            byte[] writeByte = ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(writeData).array();
            sharedMemory.write(writeByte, index, writeLength);
        } catch (Exception e) {
            LogUtil.debug("samsung scenesdk: write spa data exception. ");
            writeFailures++;
        }
    }

    public void writeStringToSpa(String writeData, int index, int writeLength) {
        if (writeFailures >= 10) {
            LogUtil.error("samsung scenesdk: update data to spa is not available, or exception times > 10. ");
            return;
        }
        try {
            // Every field is length-checked against writeLength; the string's own length is then
            // used as the write length.
            if (writeData.length() > writeLength) { // 过长安全处理
                LogUtil.debug("samsung scenesdk: value is long then required size. value: %s", writeData);
                return;
            }
            LogUtil.debug("samsung scenesdk: update ssp data: %s", writeData);
            // The bytes are ASCII-encoded, so one byte per character and the character count
            // passed as length equals the byte count.
            sharedMemory.write(writeData.getBytes(Charset.forName("US-ASCII")), index, writeData.length());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("samsung scenesdk: write spa data exception. ");
            writeFailures++;
        }
    }

    @Override
    public void checkVendorServer() {
        final SamsungVendorBridge that = this;

        // The callback is installed before binding starts so that it is in place when the
        // connection reports the service.
        sceneHelper.bindCallback = new CallbackBinder() {
            @Override
            public void bindCallBack() {
                // 检测sdk是否可用
                if (isAvailable() == VendorErrCode.SUCCESS) {
                    // Stays 0.0 when the service is missing or transaction 6 fails; the version is
                    // only logged.
                    float version = 0.0f;

                    // get scene sdk version
                    SceneService service = sceneHelper.service;
                    if (service == null) {
                        Log.d("GameServiceHelper", "game service is not available");
                    } else {
                        try {
                            SceneServiceProxy proxy = (SceneServiceProxy) service;
                            Parcel data = Parcel.obtain();
                            Parcel reply = Parcel.obtain();
                            try {
                                data.writeInterfaceToken("com.samsung.android.game.tencentsdk.ISceneSdkService");
                                proxy.remote.transact(6, data, reply, 0);
                                reply.readException();
                                version = reply.readFloat();
                            } finally {
                                reply.recycle();
                                data.recycle();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtil.debug("samsung scenesdk is available. version: %s", String.valueOf(version));
                    // Connection success is reported before any callbacks are registered.
                    callback.onConnectSuccess(that);

                    // 注册信息回调
                    sceneHelper.infoCallback = new SamsungCallback(that);

                    // The info callback is stored on the helper before the stub built from that
                    // helper is registered; a missing service or a remote error both give false,
                    // which is only logged.
                    boolean registered;
                    if (sceneHelper.service != null) {
                        SdkCallbackStub stub = new SdkCallbackStub(sceneHelper, 1);
                        try {
                            registered = ((SceneServiceProxy) sceneHelper.service).registerCallback(stub);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            registered = false;
                        }
                    } else {
                        registered = false;
                    }
                    if (registered) {
                        LogUtil.debug("samsung scenesdk register callback success.");
                    } else {
                        LogUtil.debug("samsung scenesdk register callback failed.");
                    }

                    // initIpc, run inside isAvailable above, decides whether this registration
                    // happens.
                    if (spaAvailable) {
                        LogUtil.debug("samsung scenesdk spa is available. ");
                        registerSPACallback();
                    }

                } else {
                    LogUtil.debug("samsung scenesdk is not available.");
                }
                // Runs whether or not the SDK proved available.
                checkSuccessor();
            }
        };

        SceneSdkHelper helper = sceneHelper;
        Context appContext = AppUtil.getAppContext();
        String targetPkgName = "com.samsung.android.game.gos";
        helper.context = appContext;
        // 新包不存在时回退到旧的 gameservice 包
        PackageManager packageManager = appContext.getPackageManager();
        // A missing newer package or a null PackageManager both fall back to the older package
        // name.
        if (packageManager != null) {
            try {
                packageManager.getPackageInfo("com.samsung.android.game.gos", 128);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("GameServiceHelper", "New package doesn't exist.");
                targetPkgName = "com.enhance.gameservice";
            }
        } else {
            targetPkgName = "com.enhance.gameservice";
        }
        Log.d("GameServiceHelper", "targetPkgName: ".concat(targetPkgName));
        Intent intent = new Intent("com.samsung.android.game.tencentsdk.SceneSdkService");
        intent.setPackage(targetPkgName);
        Context context = helper.context;
        if (context != null) {
            // The bind result is only logged; the outcome arrives later through the connection and
            // the callback installed above.
            Log.i("GameServiceHelper", "bindService. ret: " + context.bindService(intent, helper.connection, 1));
        }

        // 1s 兜底超时
        final Timer timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs once, one second after scheduling, whether or not binding has finished, so
                // checkSuccessor is also reached from this timer path.
                LogUtil.debug("samsung scenesdk bind server timeout, is not available.");
                checkSuccessor();
                timeoutTimer.cancel();
            }
        }, 1000 * 1);
    }

    private void registerSPACallback() {
        // Stays -1 when the flag is false, the service is missing or the call throws, and is only
        // logged.
        int ret = -1;
        try {
            if (!spaAvailable) {
                LogUtil.debug("samsung scenesdk: sdk is not support or spa not support. ");
                return;
            }

            // The handler is stored on the helper before the stub built from that helper is
            // registered.
            sceneHelper.spaCallback = new SpaCallbackHandler(this);
            if (sceneHelper.service == null) {
                Log.d("GameServiceHelper", "game service is not available");
            } else {
                try {
                    SdkCallbackStub stub = new SdkCallbackStub(sceneHelper, 0);
                    ret = ((SceneServiceProxy) sceneHelper.service).registerSpaCallback(stub);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            LogUtil.error("[registerSPACallback]: ", e);
        }
        LogUtil.debug("samsung scenesdk: spa register callback result: %d", ret);
    }
}
