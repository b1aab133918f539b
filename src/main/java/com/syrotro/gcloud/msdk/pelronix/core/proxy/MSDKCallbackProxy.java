/*
 * Handles every call made on a callback proxy. Object methods are answered locally. Interface
 * calls store their arguments in a static map keyed by customID, are announced to JS by method
 * name, and return a zero-like default. getCallbackArgs reads those stored arguments back under
 * the same mapLock, so arguments stored by invoke on any thread can be fetched by method name.
 */
package com.syrotro.gcloud.msdk.pelronix.core.proxy;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * MSDKCallbackProxy
 */
public class MSDKCallbackProxy implements InvocationHandler {
    private String customID;
    private String seqID;

    static final Object mapLock = new Object();
    /**
     * The outer key is customID and the inner key is the method name; invoke replaces the whole
     * inner map on each call, so at most one method's arguments are kept per customID.
     */
    static Map<String,Map<String,ArrayList<Object>>> cacheCallbackArgs = new HashMap<>();

    /**
     * MSDKCallbackProxy
     * @param customID 自定义ID
     * @param seqID 区分ID
     */
    public MSDKCallbackProxy(String customID,String seqID){
        this.customID = customID;
        this.seqID = seqID;
    }

    /**
     * 回调的参数列表，结构为 {方法名: [参数...]}
     * @param customID 自定义ID
     * @param methodName 方法名
     * @return 返回包含methodName对应的参数数组集合
     */
    public static ArrayList<Object> getCallbackArgs(String customID,String methodName) {
        // An unknown customID yields an empty list, but a known customID whose last stored call
        // was another method yields null, so callers must handle both. For example, after onA(1)
        // then onB(2) on the same customID, asking for onA returns null.
        synchronized (mapLock) {
            Map<String, ArrayList<Object>> cacheArgs = cacheCallbackArgs.get(customID);
            if (cacheArgs != null) {
                return cacheArgs.get(methodName);
            } else {
                return new ArrayList<>();
            }
        }
    }

     /**
     * 获取Callback返回的默认值
     * @param returnClass 方法返回类型class
     * @return 返回的默认值
     */
    private Object getDefaultValue(Class<?> returnClass) {
        // Class.getName returns the bare keyword for primitive types, which these cases match;
        // wrapper and reference types fall through to null. The zero values matter because a proxy
        // that returns null for a primitive return type throws NullPointerException on unboxing.
        String typeName = returnClass.getName();
        switch (typeName) {
            case "byte":
                return (byte)0;
            case "short":
                return (short)0;
            case "int":
                return 0;
            case "long":
                return 0L;
            case "boolean":
                return false;
            case "char":
                return (char)0;
            case "float":
                return 0.0f;
            case "double":
                return 0.0d;
            default:
                return null;
        }
    }

    /**
     * 针对Object类的相关方法的代理
     * @param proxy proxy对象
     * @param method 调用方式
     * @param args 接口对应方法的参数列表
     * @return Object方法的结果，不支持的方法返回null
     */
    private Object invokeProxyObjectMethod(Object proxy,Method method, Object[] args){
        String name = method.getName();
        Object result = null;
        switch (name) {
            case "toString":
                // toString and hashCode are built from the identity hash, and equality is
                // identity, so two proxies with the same IDs still differ.
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                // A missing argument counts as not equal instead of throwing.
                if (args == null || args.length <= 0) {
                    return false;
                }
                return (proxy == args[0]);
            default:
                System.out.println("The method("+name+") is not supported on proxy instances");
                break;
        }
        return result;
    }

    /**
     * 编写动态代理方法
     * @param proxy proxy对象
     * @param method 调用方式
     * @param args 接口对应方法的参数列表
     * @return 返回类型的默认值
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        // Object类的方法
        if (method.getDeclaringClass().equals(Object.class)) {
            return invokeProxyObjectMethod(proxy,method,args);
        }

        // 该方法的参数列表，注意只会保存最后一次回调的参数
        if (args != null) {
            // Calls without arguments leave earlier cached arguments untouched, while any call
            // with arguments replaces everything cached for this customID. The values are copied
            // out of Arrays.asList into a growable ArrayList.
            Map<String, ArrayList<Object>> cacheArgs = new HashMap<>();
            cacheArgs.put(name, new ArrayList<>(Arrays.asList(args)));
            synchronized (mapLock) {
                cacheCallbackArgs.put(customID, cacheArgs);
            }
        }

        HashMap<String,String> messageMap = new HashMap<>();
        messageMap.put("methodName", name);
        MSDKLog.d(seqID, "callback message: " + messageMap.toString());

        // JS receives only the method name; the argument values stay in the cache for
        // getCallbackArgs.
        MSDKPIXMessageUtils.sendMsgToJs(seqID, customID, messageMap);

        Class<?> returnClass = method.getReturnType();
        Object returnObject = getDefaultValue(returnClass);

        // Void methods return null silently; any other return type is logged as an error, because
        // the value returned is only the default, never a real result.
        if (returnClass != Void.TYPE) {
            MSDKLog.e(seqID, "This method(" + name + ") cannot return a valid value, default value is " + (returnObject == null ? "null" : returnObject.toString()));
        }
        return returnObject;
    }
}
