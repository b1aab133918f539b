/*
 * Forwards game information over IPC to every service that answers the
 * com.belmeno.mgpa.ACTION_DATAFORWARD intent. registerReceiver binds to all such services, registers
 * the shared callback with those already connected, and listens for a request broadcast that
 * triggers a fresh bind. ForwardServiceManager keeps two maps keyed by package name: connections
 * holds each ServiceConnection whose bind succeeded, and services holds the IDataForward proxy
 * once onServiceConnected fires. updateGameInfo then pushes a string to each connected proxy.
 * Binding is asynchronous, so a call made before the connections complete reaches no service.
 */
package com.belmeno.mgpa.gradish;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataForwardManager {

    private static final String TAG = CloudConstants.APP_PREFIX + "_DataForward";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile DataForwardManager instance = null;

    public static String getTag() {
        return TAG;
    }

    public static DataForwardManager getInstance() {
        if (instance == null) {
            synchronized (DataForwardManager.class) {
                if (instance == null) {
                    instance = new DataForwardManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any intent delivered here, whatever its action, rebinds all forward services. The private
     * constructor keeps creation inside registerReceiver.
     */
    public static class RequestReceiver extends BroadcastReceiver {

        private RequestReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "onReceive: " + intent.getAction());
            DataForwardManager.ForwardServiceManager.getInstance().bindServices(AppUtil.getAppContext());
        }
    }

    public void registerReceiver() {

        Context context = AppUtil.getAppContext();
        DataForwardManager.ForwardServiceManager.getInstance().bindServices(context);
        // Connections arrive later, so the services map is usually still empty right after
        // bindServices. Services already known get the callback here, and new ones get it in
        // onServiceConnected.
        DataForwardManager.ForwardServiceManager.getInstance().registerCallbacksNow();

        String action = "com.belmeno.mgpa.ACTION_DATAFORWARD_REQUEST";
        // Both branches register a new RequestReceiver for the request action. Each call adds
        // another receiver, so calling registerReceiver twice makes each broadcast rebind twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            com.android.billingclient.api.a_2.p(context, new RequestReceiver(),
                    new IntentFilter(action));
        } else {
            context.registerReceiver(new RequestReceiver(), new IntentFilter(action));
        }
    }

    public static class ForwardServiceManager {

        private static volatile ForwardServiceManager instance = null;

        /**
         * Maps package name to IDataForward proxy; an entry exists only between onServiceConnected
         * and onServiceDisconnected.
         */
        private Map services = new HashMap();

        /**
         * Maps package name to the ServiceConnection of a successful bind. A second service in the
         * same package replaces the first entry.
         */
        private Map connections = new HashMap();

        /**
         * A single callback stub with no overridden methods is shared by every service it is
         * registered with.
         */
        private final ForwardCallback callback = new ForwardCallback.Stub() {
        };

        //单例模式
        private ForwardServiceManager() {
        }

        public static ForwardServiceManager getInstance() {
            if (instance == null) {
                synchronized (ForwardServiceManager.class) {
                    if (instance == null) {
                        instance = new ForwardServiceManager();
                    }
                }
            }
            return instance;
        }

        /**
         * bind ipc forwardservice
         */
        private void bindServices(Context context) {

            Intent forwardService = new Intent("com.belmeno.mgpa.ACTION_DATAFORWARD");
            PackageManager packageManager = context.getPackageManager();
            // MATCH_ALL asks the platform not to filter the results, so services the default flags
            // would drop are also returned.
            int flag = PackageManager.MATCH_ALL;
            List<ResolveInfo> queryServices = packageManager.queryIntentServices(forwardService, flag);
            if (queryServices == null || queryServices.size() <= 0) {
                Log.e(TAG, "dataforward Server isn't exist!!!");
                return;
            }

            // 对于每个service都进行绑定
            for (ResolveInfo info : queryServices) {
                // Each match is bound explicitly by component, since Android rejects binding with
                // an implicit service intent.
                ComponentName comp2 = new ComponentName(info.serviceInfo.packageName,
                        info.serviceInfo.name);

                //bind ipc service
                Intent forwardService2 = new Intent(forwardService);
                forwardService2.setComponent(comp2);
                ForwardConnection forwardConnection = new ForwardConnection();
                boolean flagSB = false;
                try {
                    // Flag 0 omits BIND_AUTO_CREATE, so this bind does not create the service;
                    // onServiceConnected arrives only once the service is running.
                    flagSB = context.bindService(forwardService2, forwardConnection, 0);
                } catch (Exception e) {
                    Log.e(TAG, "bind service failed: service=" + comp2);
                }
                // Failed or thrown binds are not recorded. A later rebind of the same package
                // replaces the stored connection and unbinds the previous one.
                if (flagSB) {
                    ServiceConnection oldConnection = (ServiceConnection) connections.put(
                            comp2.getPackageName(), forwardConnection);
                    if (oldConnection != null) {
                        try {
                            context.unbindService(oldConnection);
                        } catch (Exception e) {
                            Log.e(TAG, "unbind service failed: package=" + comp2.getPackageName());
                        }
                    }
                }
            }
        }

        /**
         * 通知外部app游戏信息
         */
        private void notifyGameInfo(String pkgName) {
            // Only connected proxies are called. A failing remote call is printed, and the loop
            // moves on to the next service.
            for (Map.Entry item : (Set<Map.Entry>) services.entrySet()) {
                IDataForward forwardService = (IDataForward) item.getValue();
                if (forwardService != null) {
                    try {
                        forwardService.updateGameInfo(pkgName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 监听外部server连接状态
         */
        public class ForwardConnection implements ServiceConnection {

            private ForwardConnection() {
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder) {
                Log.i(TAG, "onServiceConnected: ComponentName=" + componentName);

                // asInterface wraps the binder as an IDataForward. The proxy is stored before the
                // callback is registered, so it is kept even if registration throws.
                IDataForward forwardService = IDataForward.Stub.asInterface(binder);
                if (forwardService != null) {
                    services.put(componentName.getPackageName(), forwardService);
                    try {
                        forwardService.registerCallback(callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.w(TAG, "onServiceDisconnected: ComponentName=" + componentName);

                // Both maps drop the package, so notifyGameInfo skips it. If the system reconnects
                // the same connection, onServiceConnected adds the proxy back.
                services.remove(componentName.getPackageName());
                connections.remove(componentName.getPackageName());
            }
        }

        private void registerCallbacksNow() {
            for (Map.Entry item : (Set<Map.Entry>) services.entrySet()) {
                IDataForward forwardService = (IDataForward) item.getValue();
                if (forwardService != null) {
                    try {
                        forwardService.registerCallback(callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 转发游戏信息
     *
     * @param gameInfo String
     */
    public void updateGameInfo(String gameInfo) {
        // The string is passed unchanged to each connected service's updateGameInfo.
        DataForwardManager.ForwardServiceManager.getInstance().notifyGameInfo(gameInfo);
    }
}
