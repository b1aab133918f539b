package com.tencent.gcloud.gpm.messageobserver;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

/** One callback for the engine: the static method of the native helper named methodName gets content. */
public class ObserverMessage {
    public static final Class<?> GPM_NATIVE_HELPER_JNI_ClASS = GPMNativeHelper.class;
    public final String methodName;
    public final String content;
    public final boolean needRunOnPlatformUiThread;

    public ObserverMessage(String methodName, String content, boolean needRunOnPlatformUiThread) {
        this.methodName = methodName;
        this.content = content;
        this.needRunOnPlatformUiThread = needRunOnPlatformUiThread;
    }

    public static boolean isValid(ObserverMessage msg) {
        return msg != null && msg.methodName != null && !msg.methodName.isEmpty() && msg.content != null;
    }
}
