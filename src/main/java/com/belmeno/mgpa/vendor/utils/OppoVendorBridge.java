/*
 * Connects to the oiface system service, sends game information to it and reads system data back.
 * checkVendorServer looks the binder up through the hidden ServiceManager.checkService and wraps
 * it. It then registers the connector's callback and probes the service with currentPackage, and
 * reports the result to BindListener. On success BindListener calls isAvailable to set
 * sdkAvailable, registers an OppoInfoCallback, and reports the connection and the supported
 * strategy. Every data call reads serviceHolder and is skipped while sdkAvailable is false, the
 * holder has no service, or its state is NONE, so nothing is sent before a bind succeeds.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public final class OppoVendorBridge extends BaseVendorBridge {

    /**
     * oiface 服务是否可用
     */
    public boolean sdkAvailable = false;
    /**
     * Handed to each ServiceBindListener made in checkVendorServer; every call here checks both
     * its service and that its state is not NONE before using it.
     */
    public final ServiceHolder serviceHolder = new ServiceHolder();
    /**
     * A single listener reused across bind attempts; both of its outcomes end in checkSuccessor.
     */
    public final BindListener bindListener = new BindListener();

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO;
    }

    /**
     * 获取系统能力信息
     * @param key {@link VendorKey}
     * @param value 不携带信息参数时设为空即可
     * @return 系统能力信息
     */
    @Override
    public String getSystemData(VendorKey key, String value) {
        if(!sdkAvailable) {
            // 设备不支持或者sdk无法正常连接
            return null;
        }
        // Keys whose numeric value is at or above SUPPORT_DUAL_WIFI are refused, so only
        // lower-numbered keys reach the service and the numbering order in VendorKey matters here.
        if (key.getKey() >= VendorKey.SUPPORT_DUAL_WIFI.getKey()) {
            LogUtil.debug("oppo oiface maybe don't support this func, key: " + key.getKey());
            // oppo oiface 未提供该func
            return null;
        }
        try {
            // The request is a one-entry JSON object mapping the key's string to value, so key K
            // with value "1" is sent as {"K":"1"}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key.getKeyStr(), value);
            GameServiceClient service = serviceHolder.service;
            if (service != null && serviceHolder.state != ServiceState.NONE) {
                return service.getSystemData(jsonObject.toString());
            }
            Log.d("GameManager", "game service is not available");
        } catch (Throwable e) {
            // Any failure, JSON or remote, ends in the same null result as the unavailable cases.
            LogUtil.debug("oppo get system data exception!");
        }
        return null;
    }

    /**
     * 更新游戏信息（已封装好的json数据串）
     * @param gameInfoJsonStr: 游戏信息
     */
    @Override
    public void updateGameInfo(String gameInfoJsonStr) {
        if (!sdkAvailable) return;

        // Strings of two characters or fewer, such as "{}", count as empty and are never sent.
        if(gameInfoJsonStr != null && gameInfoJsonStr.length() > 2) {
            LogUtil.debug("oppo update game json: %s" ,gameInfoJsonStr);
            GameServiceClient service = serviceHolder.service;
            if (service != null && serviceHolder.state != ServiceState.NONE) {
                service.updateGameInfo(gameInfoJsonStr);
                return;
            }
            Log.d("GameManager", "game service is not available");
        }
    }

    /**
     * 更新游戏信息（HashMap 型）
     * @param gameInfo: 游戏信息
     */
    @Override
    public void updateGameInfo(HashMap<Integer, String> gameInfo) {
        if(!sdkAvailable) {
            return;
        }
        // The map is turned into one JSON string by the shared builder and then passes through the
        // length check of the string overload.
        updateGameInfo(BaseVendorBridge.buildInfoJsonFromMap(gameInfo, VendorBridgeType.OPPO));
    }

    /**
     * 更新游戏信息
     * @param gameInfoKey: 信息类别
     * @param info: 信息
     */
    @Override
    public void updateGameInfo(int gameInfoKey, String info) {
        if(!sdkAvailable) {
            return;
        }
        updateGameInfo(BaseVendorBridge.buildGameInfoJson(gameInfoKey, info, VendorBridgeType.OPPO));
    }

    /**
     * No separate shared-memory channel exists on this path, so SSP updates take the same route as
     * ordinary game info.
     */
    @Override
    public void updateGameInfoToSSP(int gameInfoKey, String info) {
        updateGameInfo(gameInfoKey, info);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameInfo) {
        updateGameInfo(gameInfo);
    }

    /**
     * No hardware data source exists here; the marker string "ERROR" is always returned.
     */
    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    /**
     * Reports true unconditionally; delivery still depends on sdkAvailable inside updateGameInfo.
     */
    @Override
    public boolean isSSPAvailable() {
        return true;
    }

    /**
     * OPPO厂商私有key检测是否可用
     * @return VendorErrCode vendor key
     */
    @Override
    public VendorErrCode isAvailable() {
        // 获取厂商等级优化是否可用，可用即oiface服务可以正常获取厂商sdk信息
        String sdkVer;
        // The SDK version doubles as the availability probe.
        GameServiceClient service = serviceHolder.service;
        if (service != null && serviceHolder.state != ServiceState.NONE) {
            sdkVer = service.getSdkVersion();
        } else {
            Log.d("GameManager", "game service is not available");
            sdkVer = null;
        }
        // A null version, from the service or from an unusable holder, means unsupported. Any
        // non-null version sets sdkAvailable, and nothing in this class sets it back to false.
        if(sdkVer == null) {
            return VendorErrCode.OPPO_MOBILE_NOT_SUPPORT_SDK;
        } else {
            sdkAvailable = true;
        }
        return VendorErrCode.SUCCESS;
    }

    /**
     * oppo trigger interface to check vendor server is available.
     */
    @Override
    public void checkVendorServer() {
        Context appContext = AppUtil.getAppContext();
        Log.d("GameManager", "try to bind service oiface");
        // A fresh connector and listener are made per call, but both share serviceHolder and
        // bindListener, so the outcome lands in this bridge's state.
        OIfaceConnector connector = new OIfaceConnector();
        ServiceBindListener listener = new ServiceBindListener(this.serviceHolder, connector, bindListener);
        // Without an application context nothing is bound and no listener callback fires, so
        // checkSuccessor is not reached from this path.
        if (appContext == null) {
            Log.e("OIfaceService", "context is null.");
        } else {
            connector.listener = listener;
            IOIfaceService service = null;
            try {
                // oiface 服务通过隐藏的 ServiceManager.checkService 获取
                Method checkService = Class.forName("android.os.ServiceManager")
                        .getDeclaredMethod("checkService", String.class);
                checkService.setAccessible(true);
                // The hidden method is static, hence the null receiver; a null binder means the
                // service is not registered and leaves service null.
                IBinder binder = (IBinder) checkService.invoke(null, "oiface");
                if (binder != null) {
                    // In the same process the binder hands back the local implementation;
                    // otherwise a Stub.Proxy marshals the calls across processes.
                    IInterface localInterface = binder.queryLocalInterface("com.oppo.oiface.IOIfaceService");
                    if (localInterface instanceof IOIfaceService) {
                        service = (IOIfaceService) localInterface;
                    } else {
                        service = new IOIfaceService.Stub.Proxy(binder);
                    }
                }
                connector.service = service;
            } catch (Exception e) {
                Log.e("OIfaceService", "can't find oiface service");
                service = null;
            }
            boolean bound = false;
            if (service != null) {
                try {
                    // Registering the callback and calling currentPackage act as a liveness probe;
                    // the bind counts as successful only if both return without throwing.
                    service.addCallback(connector.callbackStub);
                    connector.service.currentPackage();
                    bound = true;
                } catch (DeadObjectException e) {
                    // A dead remote clears the connector's service so it is not reused; other
                    // errors leave it set but still count as a failed bind.
                    Log.d("OIfaceService", "game service current package err: " + e);
                    connector.service = null;
                } catch (Throwable e) {
                    Log.d("OIfaceService", "current package error" + e);
                }
            }
            if (bound) {
                connector.listener.onBindSuccess();
                return;
            }
            connector.listener.onBindFailed();
        }
        // Reached after a null context or a failed bind, never after success, which returns early.
        Log.d("GameManager", "bind oiface service failed!");
    }


    private final class BindListener implements BindStateListener {
        @Override
        public void onBindFailed() {
            LogUtil.debug("oppo bind service failed, sdk is not available.");

            checkSuccessor();
        }

        @Override
        public void onBindSuccess() {
            // isAvailable both checks the version and sets sdkAvailable, so it has to run before
            // the registration and data calls below.
            if (VendorErrCode.SUCCESS == isAvailable()) {
                LogUtil.debug("oppo bind oiface service success, sdk is available.");

                // Registration follows straight after the availability check because the service
                // authenticates the caller at that point.
                registerServiceCallback();

                OppoVendorBridge.this.callback.onConnectSuccess(OppoVendorBridge.this);
                String strategy;
                GameServiceClient service = serviceHolder.service;
                if (service != null && serviceHolder.state != ServiceState.NONE) {
                    strategy = service.getSupportStrategy();
                } else {
                    Log.d("GameManager", "game service is not available");
                    strategy = null;
                }
                // The strategy may be null when the holder has no usable service; it is passed on
                // unchanged.
                OppoVendorBridge.this.callback.onUpdatePhoneInfo(
                        VendorKey.STRATEGY_SUPPORT, strategy
                );
            } else {
                LogUtil.debug("oppo sdk is not available.");
            }

            // Runs whether or not the SDK proved available, so the next step in the chain always
            // follows a bind result.
            checkSuccessor();
        }
    }

    /**
     * 注册 OPPO Service 的回调
     *
     * <p>
     *     OPPO Service 注册回调时会对调用方做认证，需在 Service 绑定成功后及时注册回调。
     */
    private void registerServiceCallback() {
        // Each call creates a new OppoInfoCallback tied to this bridge; it is reached only from a
        // successful bind.
        LogUtil.debug("oppo sdk should register callback timely after bind success, the app's certify will be done.");
        OppoInfoCallback infoCallback = new OppoInfoCallback(this);
        GameServiceClient service = serviceHolder.service;
        if (service != null && serviceHolder.state != ServiceState.NONE) {
            service.registerCallback(infoCallback);
        } else {
            Log.d("GameManager", "game service is not available");
        }
    }
}
