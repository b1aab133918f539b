/*
 * Routes login, autoLogin and logout requests to a per-channel plugin class found by reflection.
 * Each public method parses its JSON argument, gets or creates the channel's plugin instance on
 * the calling thread, and posts only the plugin call to the main thread. Instances are cached per
 * channel, so every later request reuses the first one created.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.core.login.AutoLoginInterface;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 插件登录的主类。
 */

public class MSDKPluginLogin {

    //按渠道缓存的登录插件实例
    private static HashMap<String, Object> loginPlugins = new HashMap<String, Object>();

    public static void autoLogin(String channel, String dicLoginParams)
            throws
                ClassNotFoundException,
                IllegalAccessException,
                InstantiationException,
                NoSuchMethodException,
                InvocationTargetException,
                JSONException
    {
        // Parsing happens first, so a JSONException reaches the caller before any plugin lookup.
        final MSDKLoginParams loginParams = new MSDKLoginParams(dicLoginParams);
        // The cached object is cast to AutoLoginInterface here and to LoginInterface in login and
        // logout, so a channel class used for all three must implement both.
        final AutoLoginInterface autoLoginInterface = (AutoLoginInterface) getLoginInstance(channel, loginParams.seqID);
        // Reflection failures are thrown to the caller synchronously, while the plugin call itself
        // runs later on the main thread.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                autoLoginInterface.autoLogin(loginParams);
            }
        });
    }

    //baseParams中包含序列号seqID
    public static void login(String channel, String dicLoginParams)
            throws
                ClassNotFoundException,
                IllegalAccessException,
                InstantiationException,
                NoSuchMethodException,
                InvocationTargetException,
                JSONException
    {
        final MSDKLoginParams loginParams = new MSDKLoginParams(dicLoginParams);
        final LoginInterface loginInterface = (LoginInterface)getLoginInstance(channel, loginParams.seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loginInterface.login(loginParams);
            }
        });
    }

    public static void logout(String channel, String dicBaseParams)
            throws
                ClassNotFoundException,
                IllegalAccessException,
                InstantiationException,
                NoSuchMethodException,
                InvocationTargetException,
                JSONException
    {
        // Logout parses only base parameters, but it shares the same cached instance as login.
        final MSDKBaseParams baseParam = new MSDKBaseParams(dicBaseParams);
        final LoginInterface loginInterface = (LoginInterface)getLoginInstance(channel, baseParam.seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loginInterface.logout(baseParam);
            }
        });
    }

    private static synchronized Object getLoginInstance(String channel, String seqID)
            throws
                ClassNotFoundException,
                IllegalAccessException,
                InstantiationException,
                NoSuchMethodException,
                InvocationTargetException
    {
        // The seqID matters only when the instance is created; once a channel is cached, later
        // seqIDs are not passed to it.
        Object loginInstance = loginPlugins.get(channel);
        if (loginInstance == null) {
            // For example, channel "Foo" maps to com.syrotro.gcloud.msdk.pelronix.login.FooLogin.
            String channelClass = "com.syrotro.gcloud.msdk.pelronix.login." + channel + "Login";
            // 通过反射实现
            loginInstance = newInstance(channelClass, seqID);
            // The instance is stored only after construction succeeds, so a failed lookup leaves
            // no entry and the next call tries again.
            loginPlugins.put(channel, loginInstance);
        }
        return loginInstance;
    }

    private static  Object newInstance(String className, String seqID)
            throws
                ClassNotFoundException,
                IllegalAccessException,
                InstantiationException,
                NoSuchMethodException,
                InvocationTargetException
    {
        // The plugin class needs a public constructor that takes a single String.
        return Class.forName(className).getConstructor(String.class).newInstance(seqID);
    }
}
