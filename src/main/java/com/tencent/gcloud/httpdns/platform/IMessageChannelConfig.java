/*
 * Where Platform sends engine messages: the JNI class whose static method(String) receives them,
 * and the Unity game object name.
 */
package com.tencent.gcloud.httpdns.platform;

public interface IMessageChannelConfig {
    Class<?> getJniClass();

    String getUnityGameObjectName();
}
