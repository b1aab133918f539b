/*
 * Builds a dynamic proxy for an interface named by its full class name, so that every call on it
 * is handled by an MSDKCallbackProxy tagged with the given customID and seqID.
 */
package com.syrotro.gcloud.msdk.pelronix.core.proxy;

import java.lang.reflect.Proxy;

/**
 * MSDKCallbackImpl
 */
public class MSDKCallbackImpl {
    /**
     * 接口class全路径
     */
    public String classPath;

    /**
     * MSDKCallbackImpl
     * @param path 接口class全路径
     */
    public MSDKCallbackImpl(String path) {
        this.classPath = path;
    }

    /**
     * 用于创建proxy回调
     * @param classPath 接口class全路径
     * @param customID 自定义ID
     * @param seqID 区分ID
     * @return 代理对象，失败时为null
     */
    public static Object CreateCallback(String classPath,String customID,String seqID) {
        // The proxy is defined in the interface's own class loader. A name that cannot be loaded,
        // or one naming a class rather than an interface, which Proxy rejects, is printed and
        // yields null.
        try {
            Class<?>[] interfaces = new Class<?>[1];
            Class<?> interfaceClass = Class.forName(classPath);
            interfaces[0]=interfaceClass;
            MSDKCallbackProxy proxyHandler = new MSDKCallbackProxy(customID,seqID);
            ClassLoader classLoader = interfaceClass.getClassLoader();
            return  Proxy.newProxyInstance(classLoader,interfaces,proxyHandler);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
