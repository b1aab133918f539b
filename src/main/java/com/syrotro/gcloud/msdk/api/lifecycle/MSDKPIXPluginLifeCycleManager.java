/*
 * Forwards host activity lifecycle events to plugin observers that are loaded once from
 * configuration. registerChannel reads a comma-separated channel list from MSDKPIXINI, resolves
 * one ILifeCycle instance per channel through MSDKModules, and appends it to a static list.
 * executeLifecycle then walks that list in registration order and unpacks the parameter map into
 * the matching ILifeCycle call. If registerChannel has not run, executeLifecycle does nothing.
 */
package com.syrotro.gcloud.msdk.api.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 插件生命周期的管理类
 */
public class MSDKPIXPluginLifeCycleManager {
    /**
     * Shared by both methods and filled only by registerChannel, so dispatch order equals the
     * order of channels in the configuration value.
     */
    private static ArrayList<ILifeCycle> lifeCycles = new ArrayList<ILifeCycle>();
    private static final String MSDK_LIFECYCLE_OBSERVERS = "MSDK_LIFECYCLE_OBSERVERS";
    /**
     * Set after the first registerChannel pass, even if every channel failed, so later calls never
     * reload or retry observers.
     */
    private static boolean mIsPreRegisterLoaded = false;

    /**
     * 生命周期执行的主要逻辑
     * @param method 方法类型
     * @param param 参数
     */
    public static void executeLifecycle(JSMessageDefine.LifeCycleMethod method, HashMap<String, Object> param) {
        // Null entries are skipped; the same method and parameter map are dispatched to each
        // observer in turn.
        for (ILifeCycle lifeCycle: lifeCycles) {
            if (lifeCycle == null) {
                continue;
            }
            switch (method) {
                case onCreate: {
                    // The observer gets the intent's extras bundle, or null when the map holds no
                    // intent.
                    Intent intent = (Intent)param.get("intent");
                    Bundle bundle = null;
                    if (intent != null) {
                        bundle = intent.getExtras();
                    }
                    lifeCycle.onCreate(bundle);
                    break;
                }
                case onNewIntent: {
                    lifeCycle.onNewIntent((Intent)param.get("intent"));
                    break;
                }
                case onActivityResult: {
                    // Both codes are unboxed below, so the map must contain requestCode and
                    // resultCode for this event.
                    Integer requestCode = (Integer)param.get("requestCode");
                    Integer resultCode = (Integer)param.get("resultCode");
                    Intent intent = (Intent)param.get("intent");
                    lifeCycle.onActivityResult(requestCode.intValue(), resultCode.intValue(), intent);
                    break;
                }
                case onRequestPermissionsResult: {
                    Integer requestCode = (Integer)param.get("requestCode");
                    ArrayList<String> permissions = (ArrayList<String>)param.get("permissions");
                    String[] permissionsArray = null;
                    // A missing or empty list yields a null array rather than an empty one; for
                    // example, ["a","b"] becomes a String[2].
                    if (permissions != null && permissions.size() > 0) {
                        permissionsArray = new String[permissions.size()];
                        permissions.toArray(permissionsArray);
                    }
                    ArrayList<Integer> grantResults = (ArrayList)param.get("grantResults");
                    int gravy[] = null;
                    // Grant results are unboxed one by one; for example, [0, -1] becomes {0, -1},
                    // and an empty or missing list gives null.
                    if (grantResults != null && grantResults.size() > 0) {
                        gravy = new int[grantResults.size()];
                        for (int i =0; i < grantResults.size(); i ++) {
                            gravy[i] = (Integer)grantResults.get(i);
                        }
                    }
                    lifeCycle.onRequestPermissionsResult(requestCode.intValue(), permissionsArray, gravy);
                    break;
                }
                case onActivitySaveInstanceState: {
                    lifeCycle.onSaveInstanceState((Bundle)param.get("bundle"));
                    break;
                }
                case onActivityCreated: {
                    // Unlike the onCreate case, this passes the map's own bundle straight to
                    // onCreate instead of reading intent extras.
                    lifeCycle.onCreate((Bundle)param.get("bundle"));
                    break;
                }
                case onActivityStarted: {
                    lifeCycle.onStart();
                    break;
                }
                case onActivityResumed: {
                    lifeCycle.onResume();
                    break;
                }
                case onActivityPaused: {
                    lifeCycle.onPause();
                    break;
                }
                case onActivityStopped: {
                    lifeCycle.onStop();
                    break;
                }
                case onActivityDestroyed: {
                    lifeCycle.onDestroy();
                    break;
                }
                // Any other method value is ignored for every observer.
                default: {
                    break;
                }
            }
        }
    }

    /**
     * 插件生命周期的注册接口
     */
    public static void registerChannel() {
        if (!mIsPreRegisterLoaded) {
            String channelStr = MSDKPIXINI.getValue(MSDK_LIFECYCLE_OBSERVERS,"");
            // An empty setting names no channel ("".split gives one empty entry).
            String[] channels = channelStr.isEmpty() ? new String[0] : channelStr.split(",");
            if (channels != null && channels.length > 0) {
                // Entries are used exactly as split, without trimming, so a space after a comma
                // stays in the class name.
                for (String channel : channels) {
                    try {
                        // For example, channel "Foo" resolves to
                        // com.syrotro.gcloud.msdk.FooLifeCycleObserver.
                        String channelClassName = "com.syrotro.gcloud.msdk." + channel + "LifeCycleObserver";
                        ILifeCycle instance = MSDKModules.getInstance().getChannelInstance(ILifeCycle.class,channelClassName);
                        if (instance != null) {
                            lifeCycles.add(instance);
                        } else {
                            MSDKLog.e("","\'" + channelClassName + "\' hook lifecycle error, make sure there is such class !!!");
                        }
                    } catch (Exception e) {
                        // A failing channel is logged and skipped, and the loop continues with the
                        // remaining channels.
                        MSDKLog.d("","addActivityLifeMonitor for channel : " + channel + " failed : " + e.getMessage());
                    }
                }
            } else {
                MSDKLog.d("","addActivityLifeMonitor with empty channels");
            }
            mIsPreRegisterLoaded = true;
        }
    }
}
