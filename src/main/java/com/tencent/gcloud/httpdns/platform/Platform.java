/*
 * Detects once, at class load, which game engine runtime is present by probing for its classes
 * with reflection, and routes string messages from the DNS layer to that runtime. findPlatform
 * tries CocosPlatform, UnityPlatform and UnrealPlatform in that order, and falls back to a plain
 * Platform when none of their marker classes load. Callers must call install with an
 * IMessageChannelConfig before get: get refuses to hand out the instance until then, and every
 * sendMessage reads that shared static config. Each subclass overrides getActivity and
 * sendMessage, and failures inside them are logged through DnsLog rather than thrown, except for a
 * null message.
 */
package com.tencent.gcloud.httpdns.platform;

import android.app.Activity;
import android.content.Context;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 平台标识类。<br/>
 * <ul>
 *   <li>
 *     Platform类（基类）表示非引擎。
 *   </li>
 *   <li>
 *     CocosPlatform子类表示Cocos引擎。
 *   </li>
 *   <li>
 *     UnityPlatform子类表示Unity引擎。
 *   </li>
 *   <li>
 *     UnrealPlatform子类表示Unreal引擎。
 *   </li>
 * </ul>
 *
 */

public class Platform {
    /**
     * Chosen once in the static initializer and never reassigned, so the detected runtime stays
     * fixed for as long as the class is loaded.
     */
    private static Platform sPlatform;
    /**
     * Shared by every subclass's sendMessage. It is null until install runs, which is exactly what
     * get checks.
     */
    private static IMessageChannelConfig sMessageChannelConfig;

    static {
        sPlatform = findPlatform();
    }

    /**
     * Private, so only the nested subclasses below and findPlatform can create instances.
     */
    private Platform() {
    }

    /**
     * The order matters when more than one marker class is on the classpath: the first match wins,
     * so an app that contains both the Cocos2dxActivity and UnityPlayer classes is treated as
     * Cocos.
     */
    private static Platform findPlatform() {
        Platform platform;
        platform = CocosPlatform.buildIfSupported();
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
     * Only the config is checked, because sPlatform is already set by the static initializer;
     * install may run at any time as long as it comes before this call.
     */
    public static Platform get() {
        if (null == sMessageChannelConfig) {
            throw new IllegalStateException("MessageChannelConfig has not installed yet");
        }
        return sPlatform;
    }

    /**
     * Calling install again replaces the config and leaves the detected platform unchanged.
     */
    public static void install(IMessageChannelConfig messageChannelConfig) {
        if (null == messageChannelConfig) {
            throw new IllegalArgumentException("messageChannelConfig can not be null");
        }
        sMessageChannelConfig = messageChannelConfig;
    }

    public Activity getActivity() {
        // With no engine detected, there is no engine-owned Activity to return.
        return null;
    }

    public void sendMessage(Message msg) {
        if (null == msg) {
            throw new IllegalArgumentException("msg can not be null");
        }
        try {
            // Looks up a public method named msg.methodName that takes one String on the
            // configured JNI class. It is invoked with a null receiver, so the method must be
            // static; otherwise invoke throws and the failure is only logged.
            Method method = sMessageChannelConfig.getJniClass().getMethod(msg.methodName, String.class);
            method.invoke(null, msg.content);
        } catch (Exception e) {
            DnsLog.w(e, "Send message failed");
        }
    }

    public static class CocosPlatform extends Platform {
        /**
         * Cached after the first successful lookup. A failed lookup leaves it null, so the next
         * getActivity call retries.
         */
        private Activity mActivity = null;

        private static Class<?> sActivityClass = null;
        private static Method sRunOnGLThreadMethod = null;

        static {
            try {
                // A ClassNotFoundException leaves sActivityClass null, which makes
                // buildIfSupported return null and lets findPlatform move on to the next engine.
                sActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            } catch (ClassNotFoundException e) {
            }
        }

        private CocosPlatform() {
        }

        public static Platform buildIfSupported() {
            if (null == sActivityClass) {
                return null;
            }
            return new CocosPlatform();
        }

        /**
         * Lazily resolves and caches the activity class's runOnGLThread(Runnable). On failure the
         * field stays null, and the lookup is tried again on the next call.
         */
        private static Method getRunOnGLThreadMethod() {
            if (null != sRunOnGLThreadMethod) {
                return sRunOnGLThreadMethod;
            }
            try {
                sRunOnGLThreadMethod = sActivityClass.getMethod("runOnGLThread", Runnable.class);
            } catch (Exception e) {
                DnsLog.w(e, "Get runOnGLThread Method failed");
            }
            return sRunOnGLThreadMethod;
        }

        public Activity getActivity() {
            if (null != mActivity) {
                return mActivity;
            }
            try {
                // getContext is called as a static method. Only a Context that is actually an
                // Activity is kept, so any other context yields null.
                Method method = sActivityClass.getMethod("getContext");
                Context context = (Context) method.invoke(null);
                if (context instanceof Activity) {
                    mActivity = (Activity) context;
                }
            } catch (Exception e) {
                DnsLog.w(e, "Get Activity failed");
            }
            return mActivity;
        }

        public void sendMessage(Message msg) {
            if (null == msg) {
                throw new IllegalArgumentException("msg can not be null");
            }
            try {
                // The Activity is required even for direct calls, so without it no message goes
                // out in either mode.
                Activity activity = getActivity();
                if (null == activity) {
                    DnsLog.w("Send message to Cocos failed, since get Activity failed");
                    return;
                }
                final Method method = sMessageChannelConfig.getJniClass().getMethod(msg.methodName, String.class);
                // A direct invocation runs on the caller's thread. Otherwise the call is posted to
                // the engine's GL thread and runs later, so any exception it throws shows up only
                // in the log written inside the Runnable.
                if (!msg.runOnPlatformSpecificThread) {
                    method.invoke(null, msg.content);
                } else {
                    Method runOnGLThreadMethod = getRunOnGLThreadMethod();
                    if (null == runOnGLThreadMethod) {
                        DnsLog.w("Send message to Cocos failed, since get runOnGLThread Method failed");
                        return;
                    }
                    // runOnGLThread is an instance method, so it is invoked on the resolved
                    // Activity. msg.content is read only when the Runnable runs, so the message
                    // should not be modified after it is sent.
                    runOnGLThreadMethod.invoke(activity,
                            new Runnable() {
                                public void run() {
                                    try {
                                        method.invoke(null, msg.content);
                                    } catch (Exception e) {
                                        DnsLog.w(e, "Send message to Cocos failed");
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                DnsLog.w(e, "Send message to Cocos failed");
            }
        }
    }

    public static class UnityPlatform extends Platform {
        private static Class<?> sUnityPlayerClass = null;
        private static Method sUnitySendMessageMethod = null;

        static {
            try {
                sUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (ClassNotFoundException e) {
            }
        }

        private UnityPlatform() {
        }

        public static Platform buildIfSupported() {
            if (null == sUnityPlayerClass) {
                return null;
            }
            return new UnityPlatform();
        }

        /**
         * Caches the looked-up method the same way the Cocos runOnGLThread lookup does: it stays
         * null after a failure, so the next send retries.
         */
        private static Method getUnitySendMessageMethod() {
            if (null != sUnitySendMessageMethod) {
                return sUnitySendMessageMethod;
            }
            try {
                sUnitySendMessageMethod = sUnityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            } catch (Exception e) {
                DnsLog.w(e, "Get UnitySendMessage Method failed");
            }
            return sUnitySendMessageMethod;
        }

        /**
         * Reads the static currentActivity field on every call, with no caching. A missing field,
         * or a value that is not an Activity, is logged and gives null.
         */
        public Activity getActivity() {
            try {
                Field activityField = sUnityPlayerClass.getField("currentActivity");
                return (Activity) activityField.get(null);
            } catch (Exception e) {
                DnsLog.w(e, "Get Activity failed");
            }
            return null;
        }

        public void sendMessage(Message msg) {
            if (null == msg) {
                throw new IllegalArgumentException("msg can not be null");
            }
            try {
                Method unitySendMessage = getUnitySendMessageMethod();
                if (null == unitySendMessage) {
                    DnsLog.w("Send message to Unity failed, since get UnitySendMessage Method failed");
                    return;
                }
                // Unlike the other platforms, delivery goes through UnitySendMessage with the
                // configured game object name, msg.methodName and msg.content. It ignores both the
                // JNI class and runOnPlatformSpecificThread.
                unitySendMessage.invoke(null, sMessageChannelConfig.getUnityGameObjectName(), msg.methodName, msg.content);
            } catch (Exception e) {
                DnsLog.w(e, "Send message to Unity failed");
            }
        }
    }

    public static class UnrealPlatform extends Platform {
        private static Class<?> sActivityClass = null;

        static {
            try {
                sActivityClass = Class.forName("com.epicgames.ue4.GameActivity");
            } catch (ClassNotFoundException e) {
            }
        }

        private UnrealPlatform() {
        }

        public static Platform buildIfSupported() {
            if (null == sActivityClass) {
                return null;
            }
            return new UnrealPlatform();
        }

        public Activity getActivity() {
            try {
                // Calls the static Get method on the activity class every time, with no caching.
                Method method = sActivityClass.getMethod("Get");
                return (Activity) method.invoke(null);
            } catch (Exception e) {
                DnsLog.w(e, "Get Activity failed");
            }
            return null;
        }

        public void sendMessage(Message msg) {
            if (null == msg) {
                throw new IllegalArgumentException("msg can not be null");
            }
            try {
                // Makes the same reflective static call as the base class, on the caller's thread;
                // only the log text differs.
                Method method = sMessageChannelConfig.getJniClass().getMethod(msg.methodName, String.class);
                method.invoke(null, msg.content);
            } catch (Exception e) {
                DnsLog.w(e, "Send message to Unreal failed");
            }
        }
    }
}
