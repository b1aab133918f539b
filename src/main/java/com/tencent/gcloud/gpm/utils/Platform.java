/*
 * Detects at class load which game engine is present by probing for engine classes through
 * reflection, and get() exposes the matching strategy. findPlatform tries Cocos, then Unity, then
 * Unreal, and otherwise falls back to a base instance that has no activity and calls the native
 * helper directly. The subclasses override getActivity and sendMessage to reach the engine's
 * activity and deliver ObserverMessage callbacks into the engine, all through reflection, so the
 * engine libraries need not be present at compile time.
 */
package com.tencent.gcloud.gpm.utils;

import android.app.Activity;
import android.content.Context;

import com.tencent.gcloud.gpm.messageobserver.ObserverMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 支持的平台;
 */
public class Platform {
    /**
     * Assigned once during static initialisation and never reassigned, so the platform chosen is
     * fixed for the life of the class.
     */
    private static Platform sPlatform = findPlatform();

    /**
     * cocos平台;
     */
    public static class CocosPlatform extends Platform {
        /**
         * Null when the Cocos activity class cannot be loaded. buildIfSupported relies on this to
         * decline.
         */
        private static Class sActivityClass;
        /**
         * Cached after the first successful lookup. It stays null when the returned context is not
         * an Activity, so later calls retry the reflective lookup.
         */
        private Activity mActivity = null;

        static {
            /**
             * 不能引入原生互动库、需要反射类的名称；
             */
            try {
                sActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            } catch (ClassNotFoundException e) {
                sActivityClass = null;
            }
        }

        private CocosPlatform() {
        }

        public static Platform buildIfSupported() {
            /*
              运行时可能找不到类，动态加载返回Null
             */
            if (null == sActivityClass) {
                return null;
            } else {
                return new CocosPlatform();
            }
        }

        @Override
        public Activity getActivity() {
            if (mActivity != null) {
                return mActivity;
            }
            try {
                // Calls the static getContext on the Cocos activity class. The result is kept only
                // when it is an Activity; any reflection failure is logged and the previously
                // cached value, possibly null, is returned.
                Method getContextMethod = sActivityClass.getMethod("getContext");
                Context pActivityContext = (Context) getContextMethod.invoke(null);
                if (pActivityContext instanceof Activity) {
                    mActivity = (Activity) pActivityContext;
                }
            } catch (Exception e) {
                GPMLogger.e("Get Activity failed");
            }

            return mActivity;
        }

        @Override
        public void sendMessage(final ObserverMessage msg) {
            if (!ObserverMessage.isValid(msg)) {
                return;
            }
            try {
                // Looks up a static method on the native helper class that takes one String and is
                // named by msg.methodName. An unknown name throws here and is only logged below.
                final Method sendMsgMethod = ObserverMessage.GPM_NATIVE_HELPER_JNI_ClASS.getMethod(msg.methodName, new Class[]{String.class});

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendMsgMethod.invoke(null, new Object[]{msg.content});
                        } catch (Exception e) {
                            GPMLogger.d(e, "Send message to cocos failed");
                        }

                    }
                };

                // When the message asks for the engine thread, the runnable is posted through the
                // activity's runOnGLThread. Otherwise it runs synchronously on the caller's
                // thread.
                if (msg.needRunOnPlatformUiThread) {
                    Activity currentActivity = mActivity;
                    if (null == currentActivity) {
                        currentActivity = getActivity();
                    }

                    Method runOnGLThreadMethod = sActivityClass.getMethod("runOnGLThread", new Class[]{Runnable.class});
                    // If no activity could be found, invoking this instance method on null throws.
                    // The catch below logs it and the message is not delivered.
                    runOnGLThreadMethod.invoke(currentActivity, runnable);
                } else {
                    runnable.run();
                }
            } catch (Exception e) {
                GPMLogger.d(e, "Send message to cocos failed");
            }
        }
    }

    /**
     * Unity平台;
     */
    public static class UnityPlatform extends Platform {
        private static Class sUnityPlayerClass;

        static {
            /**
             * 不能引入原生互动库、需要反射类的名称；
             */
            try {
                sUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (ClassNotFoundException e) {
                sUnityPlayerClass = null;
            }
        }

        private UnityPlatform() {}

        public static Platform buildIfSupported() {
            /*
              运行时可能找不到类，动态加载返回Null
             */
            if (null == sUnityPlayerClass) {
                return null;
            } else {
                return new UnityPlatform();
            }
        }

        @Override
        public Activity getActivity() {
            // Reads the public static currentActivity field on every call, with no caching, so it
            // returns whatever Unity holds at that moment. A reflection failure yields null.
            try {
                Field t = sUnityPlayerClass.getField("currentActivity");
                return (Activity)t.get(null);
            } catch (Exception e) {
                GPMLogger.e(e, "Get Activity failed");
            }
            return null;
        }

        @Override
        public void sendMessage(ObserverMessage msg) {
            if (!ObserverMessage.isValid(msg)) {
                return;
            }
            try {
                // Delivery goes through Unity's static three-String UnitySendMessage: a fixed
                // receiver object name, then the method name, then the content.
                // needRunOnPlatformUiThread is not consulted here.
                Method unityPlayerMethod = sUnityPlayerClass.getMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});

                unityPlayerMethod.invoke(null, new Object[]{"UnityGPMCallBackGameObejct", msg.methodName, msg.content});
            } catch (Exception e) {
                GPMLogger.d(e, "Send message to unity failed");
            }
        }
    }

    /**
     * 虚幻平台;
     */
    public static class UnrealPlatform extends Platform {
        /**
         * Because sendMessage is not overridden, Unreal messages use the base implementation,
         * which calls the native helper directly.
         */
        private static Class sActivityClass;

        static {
            /**
             * 不能引入原生互动库、需要反射类的名称；
             */
            try {
                sActivityClass = Class.forName("com.epicgames.ue4.GameActivity");
            } catch (ClassNotFoundException e) {
                sActivityClass = null;
            }
        }

        private UnrealPlatform() {}

        public static Platform buildIfSupported() {
            /*
              运行时可能找不到类，动态加载返回Null
             */
            if (null == sActivityClass) {
                return null;
            } else {
                return new UnrealPlatform();
            }
        }

        @Override
        public Activity getActivity() {
            try {
                // The activity comes from the static Get method on the Unreal game activity class.
                // Any failure is logged and null is returned.
                Method getMethod = sActivityClass.getMethod("Get");
                return (Activity)getMethod.invoke(null);
            } catch (Exception e) {
                GPMLogger.e(e, "Get Activity failed");
            }
            return null;
        }
    }

    public static Platform get() {
        return sPlatform;
    }

    /**
     * 获取Activity
     */
    public Activity getActivity() {
        return null;
    }

    /**
     * 发送消息;
     */
    public void sendMessage(ObserverMessage msg) {
        // Default delivery is a reflective static call on the native helper, made on the caller's
        // thread. A failed lookup or a failed call is only logged.
        if (!ObserverMessage.isValid(msg)) {
            return;
        }
        try {
            Method sendMsgMethod = ObserverMessage.GPM_NATIVE_HELPER_JNI_ClASS.getMethod(msg.methodName, new Class[]{String.class});

            sendMsgMethod.invoke(null, new Object[]{msg.content});
        } catch (Exception e) {
            GPMLogger.d(e, "Send message failed");
        }
    }

    /**
     * 在当前线程直接执行runnable;
     */
    public void sendMessage(String taskID, Runnable runnable) {
        // The runnable runs synchronously on the caller's thread, and a null runnable is skipped.
        if (null != runnable) {
            runnable.run();
        }
    }

    /**
     * Order matters: if classes from more than one engine are present, Cocos wins over Unity and
     * Unity wins over Unreal.
     */
    private static Platform findPlatform() {
        Platform platform = CocosPlatform.buildIfSupported();
        if (null != platform) {
            return platform;
        }

        platform = UnityPlatform.buildIfSupported();
        if (null != platform) {
            return platform;
        }

        platform = UnrealPlatform.buildIfSupported();
        if (null != platform) {
            return platform;
        }

        return new Platform();
    }

    /**
     * The constructor is private, so only the nested subclasses and findPlatform can create
     * instances.
     */
    private Platform() {}
}
