/*
 * Bridges the game SDK to a vendor scene service through a bound Android service and a
 * shared-memory block. checkVendorServer stores a bind callback in the shared ServiceState, binds
 * to whichever service package is installed, and starts a one-second timer. When the bind callback
 * fires, it calls isAvailable, which sets available and, through initLowLatencyIpc, spaAvailable.
 * It then reads the version, reports success and registers the result and SPA callback stubs.
 * After that, updateGameInfo sends JSON by Binder transaction, updateGameInfoToSSP writes
 * fixed-offset fields into ipcMemory, and spaErrorCount stops shared-memory writes after ten
 * failures.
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
import scenesdk.ServiceCallback;
import scenesdk.ServiceCallbackStub;
import scenesdk.ServiceState;
import sceneservice.IpcService;
import sceneservice.SceneSdkServiceProxy;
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

public final class SamsungSceneSdkHelper extends BaseVendorBridge {

    /**
     * State shared with the service connection and with every callback stub built from it; it
     * holds the context, the bound service and the three handlers.
     */
    public final ServiceState serviceState;

    /**
     * Set by isAvailable; the updateGameInfo overloads do nothing while it is false.
     */
    public boolean available = false;
    /**
     * Becomes true only when initSharedMemory returns 0 and is never reset here; it gates every
     * shared-memory write and getSSPHardwareData.
     */
    public boolean spaAvailable = false;

    /**
     * Null until initLowLatencyIpc runs; writeSpaInt and writeSpaString write into it at the byte
     * offsets chosen by updateGameInfoToSSP.
     */
    public SharedMemoryBuffer ipcMemory = null;

    /**
     * Failure counter shared by writeSpaInt and writeSpaString; once it reaches 10, both stop
     * writing for the life of this object.
     */
    public int spaErrorCount = 0;
    /**
     * Counts failed integer parses of the fps value (key 5); after 5 failures, that key switches
     * to float parsing.
     */
    public int fpsParseFailCount = 0;


    /**
     * Every handler starts null, and the connection is built on this same ServiceState, so it and
     * this object see the same fields.
     */
    public SamsungSceneSdkHelper() {
        ServiceState state = new ServiceState();
        state.context = null;
        state.service = null;
        state.sdkCallback = null;
        state.bindCallback = null;
        state.spaCallback = null;
        state.connection = new SceneServiceConnection(state, 2);
        serviceState = state;
    }

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.SAMSUNG_INTERNATIONAL;
    }


    @Override
    public final void checkVendorServer() {
        // Stored in serviceState before bindService is called, so the handler is already in place
        // when the bind completes.
        serviceState.bindCallback = new ServiceCallback() {
            @Override
            public final void bindCallBack() {

                // isAvailable also runs initLowLatencyIpc, so spaAvailable is only meaningful
                // after this call.
                if (isAvailable() == VendorErrCode.SUCCESS) {
                    // Stays 0.0 when the service is null or the transaction throws; the version is
                    // only logged.
                    float version = 0.0F;
                    IpcService versionIpc = serviceState.service;
                    if (versionIpc == null) {
                        Log.d("GameServiceHelper", "game service is not available");
                    } else {
                        try {
                            SceneSdkServiceProxy proxy = (SceneSdkServiceProxy) versionIpc;
                            Parcel data = Parcel.obtain();
                            Parcel reply = Parcel.obtain();
                            try {
                                // Hand-built call: interface token, then transaction code 6 with
                                // no arguments; readException throws any exception the service
                                // wrote before the float is read.
                                data.writeInterfaceToken("com.samsung.android.game.tsdk.ISceneSdkService");
                                proxy.remote.transact(6, data, reply, 0);
                                reply.readException();
                                version = reply.readFloat();
                            } finally {
                                // Parcels are recycled in finally, so they go back to the pool
                                // even when transact throws.
                                reply.recycle();
                                data.recycle();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtil.debug("samsung scenesdk is available. " + "version: " + version);
                    // Success is reported before the callback registrations, so a failed
                    // registration below does not undo it.
                    callback.onConnectSuccess(SamsungSceneSdkHelper.this);

                    serviceState.sdkCallback = new SamsungCallbackHandler(SamsungSceneSdkHelper.this);
                    boolean result = false;

                    if (serviceState.service != null) {
                        ServiceCallbackStub sdkStub = new ServiceCallbackStub(serviceState, 1);
                        try {
                            // The register result is only logged; a RemoteException counts as
                            // failure.
                            result = ((SceneSdkServiceProxy) serviceState.service).registerCallback(sdkStub);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            result = false;
                        }
                    }

                    if (result) {
                        LogUtil.debug("samsung scenesdk register callback success.");
                    } else {
                        LogUtil.debug("samsung scenesdk register callback failed.");
                    }

                    // spaAvailable was set by initLowLatencyIpc inside the isAvailable call above.
                    if (spaAvailable) {
                        LogUtil.debug("samsung scenesdk spa is available. ");

                        if (!spaAvailable) {
                            LogUtil.debug("samsung scenesdk: sdk is not support or spa not support. ");
                        } else {
                            serviceState.spaCallback = new SpaCallbackHandler2(SamsungSceneSdkHelper.this);

                            int value = -1;
                            if (serviceState.service == null) {
                                Log.d("GameServiceHelper", "game service is not available");
                            } else {
                                try {
                                    ServiceCallbackStub spaStub = new ServiceCallbackStub(serviceState, 0);
                                    // Stays -1 when there is no service or the call throws; the
                                    // value is only logged.
                                    value = ((SceneSdkServiceProxy) serviceState.service).registerSpaCallback(spaStub);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }


                            LogUtil.debug("samsung scenesdk: spa register callback result: %d", value);
                        }
                    }
                } else {
                    LogUtil.debug("samsung scenesdk is not available. ");
                }

                // Runs on both branches, so the successor chain continues whether or not the
                // service is usable.
                checkSuccessor();
            }
        };

        ServiceState state = serviceState;
        Context appContext = AppUtil.getAppContext();
        // Preferred package; the check below swaps in the older package when this one is not
        // installed or there is no PackageManager.
        String targetPackage = "com.samsung.android.game.gos";
        state.context = appContext;
        PackageManager packageManager = appContext.getPackageManager();
        // fall back to the old game service package when the new one is missing
        if (packageManager != null) {
            try {
                packageManager.getPackageInfo("com.samsung.android.game.gos", 128);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("GameServiceHelper", "New package doesn't exist.");
                targetPackage = "com.enhance.gameservice";
            }
        } else {
            targetPackage = "com.enhance.gameservice";
        }
        Log.d("GameServiceHelper", "targetPkgName: ".concat(targetPackage));
        Intent intent = new Intent("com.samsung.android.game.tsdk.SceneSdkService");
        intent.setPackage(targetPackage);
        Context context = state.context;
        if (context != null) {
            // The bind result is only logged; when it is false, the timer below is the only path
            // to checkSuccessor.
            Log.i("GameServiceHelper", "bindService. ret: " + context.bindService(intent, state.connection, 1));
        }

        // Fires once after 1000 ms whatever the bind outcome and is not cancelled by the bind
        // callback, so checkSuccessor can run from both paths.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                timer.cancel();
                LogUtil.debug("samsung scenesdk bind server timeout, is not available.");
                checkSuccessor();
            }
        }, 1000);

    }

    /**
     * Creates the shared-memory buffer and hands it to the service; only a return of 0 marks SPA
     * as available. Any exception, including one from creating the buffer, is caught and leaves
     * spaAvailable as it was.
     */
    public final void initLowLatencyIpc() {
        try {
            ipcMemory = new SharedMemoryBuffer();

            int value = -1;

            if (serviceState.service == null) {
                Log.d("GameServiceHelper", "game service is not available");
            } else {
                try {
                    value = ((SceneSdkServiceProxy) serviceState.service).initSharedMemory(ipcMemory);
                } catch (RemoteException e) {
                    Log.d("GameServiceHelper", "game service remote exception");
                    e.printStackTrace();
                }
            }

            // value stays -1 when the service is null or the call throws, so those cases do not
            // set spaAvailable either.
            if (value != 0) {
                LogUtil.debug("samsung scenesdk: init initLowLatencyIPC failed, use SharedMemory for ipc failed. ");
            } else {
                spaAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("samsung scenesdk: check spa exception. ");
        }
    }

    /**
     * 游戏服务初始化
     *
     * @return 游戏服务初始化结果 SUCCESS: 成功
     */
    @Override
    public final VendorErrCode isAvailable() {
        VendorErrCode result;
        try {
            // available takes the first answer at once, so a failed check clears it; the second
            // query picks the return code and triggers shared-memory setup.
            available = serviceState.isServiceAvailable();

            if (serviceState.isServiceAvailable()) {
                result = VendorErrCode.SUCCESS;

                available = true;
                // Runs on every successful check, so each call replaces ipcMemory with a new
                // buffer.
                initLowLatencyIpc();
            } else {
                LogUtil.debug("samsung scenesdk service init failed.");
                result = VendorErrCode.SAMSUNG_GAME_SERVICE_HELPER_INIT_FAILED;
            }
        } catch (Exception e) {
            LogUtil.error("samsung scenesdk service init exception.");
            result = VendorErrCode.SAMSUNG_GAME_SERVICE_HELPER_INIT_EXCEPTION;
        }

        return result;
    }

    /**
     * 查询SSP是否可用
     *
     * @return true为可用
     */
    @Override
    public final boolean isSSPAvailable() {
        return spaAvailable;
    }

    @Override
    public final void updateGameInfo(String json) {
        // length > 2 rejects null, empty and two-character input; for example "{}" has length 2
        // and is skipped.
        if (available && json != null && json.length() > 2) {
            LogUtil.debug("samsung updateGameInfo json: ".concat(json));
            IpcService ipc = serviceState.service;
            if (ipc == null) {
                Log.d("GameServiceHelper", "game service is not available");
            } else {
                try {
                    SceneSdkServiceProxy proxy = (SceneSdkServiceProxy) ipc;
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.samsung.android.game.tsdk.ISceneSdkService");
                        data.writeString(json);
                        // Transaction code 3 carries the JSON; the int reply is read and
                        // discarded, so only a RemoteException signals failure, and that is only
                        // printed.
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
    public final void updateGameInfo(int key, String value) {
        if (available) {
            // The single pair is wrapped into the JSON form that updateGameInfo(String) sends.
            updateGameInfo(BaseVendorBridge.buildGameInfoJson(key, value, VendorBridgeType.SAMSUNG_INTERNATIONAL));
        }
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> map) {
        if (available) {
            updateGameInfo(BaseVendorBridge.buildInfoJsonFromMap(map, VendorBridgeType.SAMSUNG_INTERNATIONAL));
        }
    }


    /**
     * Writes one value into its fixed slot of the shared-memory block. String keys 1, 2, 15 and 90
     * go through writeSpaString and return. The other keys leave the switch, are also sent to the
     * service as JSON, and are written as a little-endian int; a value Integer.parseInt rejects
     * is logged and not written, after the JSON update.
     */
    @Override
    public final void updateGameInfoToSSP(int key, String value) {
        if (!spaAvailable) {
            LogUtil.debug("samsung scenesdk: update data to spa is not available.");

            return;
        }

        LogUtil.debug("samsung scenesdk: spa key: %d , spa value: %s", key, value);

        // each key has a fixed offset (index) and size (length) in the shared memory block
        int length = 4;
        // Int slots are 4 bytes from offset 32 up to 172; string slots are 16 bytes at offsets 0,
        // 16 and 172, and 32 bytes at 76.
        int index = 0;
        switch (key) {
            case 1:
                index = 0;
                length = 16;
                writeSpaString(value, index, length);
                return;

            case 2:
                index = 16;
                length = 16;
                writeSpaString(value, index, length);
                return;

            case 90:
                index = 172;
                length = 16;
                writeSpaString(value, index, length);
                return;

            case 4:
                index = 32;
                length = 4;
                break;

            case 5:
                int fps = -1;
                index = 36;
                length = 4;

                // Example: "59.9" fails Integer.parseInt, counts a failure and returns without
                // writing; from the sixth call on, Float.parseFloat gives 59.9 and the cast
                // truncates it to 59.
                if (fpsParseFailCount < 5) {
                    try {
                        fps = Integer.parseInt(value);
                    } catch (Exception e) {
                        fpsParseFailCount++;
                        LogUtil.debug("samsung scenesdk: parse fps to int exception as a int string.");
                        return;
                    }
                } else {
                    try {
                        float fpsF = Float.parseFloat(value);
                        fps = (int) fpsF;
                    } catch (Exception e) {
                        LogUtil.debug("samsung scenesdk: parse fps to int exception as a float string.");
                        return;
                    }
                }
                writeSpaInt(fps, index, length);
                break;


            case 15:
                index = 76;
                length = 32;
                // keep only the ip:port part of the server url
                Pattern pattern = Pattern.compile("[\\d.]+:\\d+");
                Matcher matcher = pattern.matcher(value);
                if (matcher.find()) {
                    value = matcher.group();
                    writeSpaString(value, index, length);
                } else {
                    LogUtil.debug("samsung scenesdk: cut server ip url to ip:port failed.");
                }
                return;

            case 16:
                index = 108;
                length = 4;
                break;

            case 80:
                index = 156;
                length = 4;
                break;

            case 81:
                index = 160;
                length = 4;
                break;

            case 82:
                index = 164;
                length = 4;
                break;

            case 83:
                index = 168;
                length = 4;
                break;

            case 6:
                index = 40;
                length = 4;
                break;

            case 7:
                index = 44;
                length = 4;
                break;

            case 8:
                index = 48;
                length = 4;
                break;

            case 9:
                index = 52;
                length = 4;
                break;

            case 10:
                index = 56;
                length = 4;
                break;

            case 11:
                index = 60;
                length = 4;
                break;

            case 12:
                index = 64;
                length = 4;
                break;

            case 13:
                index = 68;
                length = 4;
                break;

            case 14:
                index = 72;
                length = 4;
                break;

            case 40:
                index = 112;
                length = 4;
                break;

            case 41:
                index = 116;
                length = 4;
                break;

            case 42:
                index = 120;
                length = 4;
                break;

            case 43:
                index = 124;
                length = 4;
                break;

            case 51:
                index = 128;
                length = 4;
                break;

            case 52:
                index = 132;
                length = 4;
                break;

            case 53:
                index = 136;
                length = 4;
                break;

            case 54:
                index = 140;
                length = 4;
                break;

            case 55:
                index = 144;
                length = 4;
                break;

            case 56:
                index = 148;
                length = 4;
                break;

            case 57:
                index = 152;
                length = 4;
                break;

            default:
                length = 0;
                break;
        }

        // Integer keys reach the service as JSON as well as being written to shared memory.
        updateGameInfo(key, value);
        int intValue;
        try {
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            LogUtil.debug("samsung scenesdk: parse value to int exception, key: %d", key);
            return;
        }

        writeSpaInt(intValue, index, length);
    }

    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> map) {
        // The whole map is sent once as JSON, then each entry goes through the single-key path,
        // which sends integer keys as JSON again.
        updateGameInfo(map);

        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            updateGameInfoToSSP(entry.getKey(), entry.getValue());
        }
    }


    /**
     * Only STRATEGY_SUPPORT is served: it sends a fixed JSON request with transaction code 10 and
     * returns the reply string; any other key returns null.
     */
    @Override
    public final String getSystemData(VendorKey vendorKey, String jsonKeyList) {
        String result = "ERROR";

        switch (vendorKey) {
            case STRATEGY_SUPPORT:
                if (serviceState.service == null) {
                    Log.d("GameServiceHelper", "game service is not available");
                } else {
                    try {
                        SceneSdkServiceProxy proxy = (SceneSdkServiceProxy) serviceState.service;
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            data.writeInterfaceToken("com.samsung.android.game.tsdk.ISceneSdkService");
                            data.writeString("{\"10000\":0}");
                            proxy.remote.transact(10, data, reply, 0);
                            reply.readException();
                            result = reply.readString();
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        result = "ERROR";
                    }
                }

                // A null reply, a missing service or a RemoteException all end as the string
                // "ERROR", so callers only need to test that one value.
                if (result == null || result.equals("ERROR")) {
                    result = "ERROR";
                    LogUtil.debug("samsung scenesdk: scenesdk get vendor strategy null.");
                }
                break;
            default:
                LogUtil.debug("samsung don't support this func, key: %d", vendorKey.getKey());
                result = null;
        }

        return result;
    }


    /**
     * 获取SSP硬件数据
     *
     * @return 硬件数据, 字符串
     */
    @Override
    public final String getSSPHardwareData() {
        // Stays "ERROR" when SPA is off, the service is missing or the call throws; otherwise it
        // becomes the reply of transaction code 8, which readString can return as null.
        String sspData = "ERROR";

        if (spaAvailable) {
            if (serviceState.service == null) {
                Log.d("GameServiceHelper", "game service is not available");
            } else {
                try {
                    SceneSdkServiceProxy proxy = (SceneSdkServiceProxy) serviceState.service;
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.samsung.android.game.tsdk.ISceneSdkService");
                        proxy.remote.transact(8, data, reply, 0);
                        reply.readException();
                        sspData = reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }


        return sspData;
    }


    /**
     * Packs value into 4 little-endian bytes and copies the first length of them to startIndex;
     * for example, 60 becomes 3C 00 00 00. Any failure, including a null ipcMemory, increments
     * spaErrorCount instead of propagating.
     */
    public final void writeSpaInt(int value, int startIndex, int length) {
        if (spaErrorCount < 10) {
            try {
                String spaStr = String.valueOf(value);
                ByteBuffer buffer = ByteBuffer.allocate(4);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putInt(value);

                byte[] bytes = buffer.array();

                LogUtil.debug("samsung scenesdk: update ssp json: %s", spaStr);
                ipcMemory.write(bytes, startIndex, length);

            } catch (Exception e) {
                LogUtil.debug("samsung scenesdk: write spa data exception. ");

                spaErrorCount++;
            }
        } else {
            LogUtil.debug("samsung scenesdk: update data to spa exception times > 10. ");
        }
    }

    public final void writeSpaString(String value, int startIndex, int length) {
        if (spaErrorCount < 10) {
            try {
                if (value.length() > length) {
                    LogUtil.debug("samsung scenesdk: value is long then required size. value: %s", value);

                    return;
                }

                LogUtil.debug("samsung scenesdk: update ssp data: %s", value);
                ipcMemory.write(value.getBytes(Charset.forName("US-ASCII")), startIndex, value.length());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error("samsung scenesdk: write spa data exception. ");

                spaErrorCount++;
            }

        } else {
            LogUtil.error("samsung scenesdk: update data to spa is not available, or exception times > 10. ");
        }
    }
}
