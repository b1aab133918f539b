/*
 * Reaches an optional device-ID helper class by reflection to get the OAID. isAvailable probes the
 * helper by asking for its version name, and registerTools and fetchOaid both check it before
 * doing anything. registerTools hands the helper local logging and brand or manufacturer lookups.
 * fetchOaid passes the helper a callback that forwards the result's code and the OAID to the
 * caller's StateListener. Reflection errors are caught and printed rather than thrown.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.reflectinterface.IDeviceTokenListener;
import com.belmeno.mgpa.reflectinterface.IDeviceTokenLog;
import com.belmeno.mgpa.reflectinterface.IDeviceTokenOS;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;

/**
 * description:第三方SDK获取oaid
 */
public abstract class DeviceTokenManager {

    private static final String TAG = CloudConstants.APP_PREFIX + "_DeviceToken";
    /**
     * Only a true result is kept across calls.
     */
    private static boolean available = false;

    public static String getTag() {
        return TAG;
    }

    /**
     * 判断device token模块是否可用
     */
    public static boolean isAvailable() {
        try {
            // Once true, the probe is skipped; a false result is not kept, so every later call
            // probes again.
            if (available) {
                return true;
            }
            String tmp = fetchVersionName();
            // A null or empty version name counts as the helper being absent.
            if (TextUtils.isEmpty(tmp)) {
                available = false;
                LogUtil.d(TAG, "device token module is not available!");
            } else {
                LogUtil.d(TAG, "device token module is available, version: " + tmp);
                available = true;
            }
            return available;
        } catch (Throwable e) {
            // Any reflection error, such as the helper class being missing, reports unavailable
            // without touching the flag.
            return false;
        }
    }


    private static String fetchVersionName(){
        // Static call on the helper class; its return value is taken as the version name string.
        Reflect reflect = Reflect.onClass("com.belmeno.mgpa.deviceid.DeviceIDHelper").call("getVersionName");
        return reflect.get();
    }

    public static void registerTools() {
        if (!isAvailable()) {
            LogUtil.d(TAG, "device token module is not available!");
            return;

        }
        // Maps the helper's debug, error and print levels to LogUtil d, e and i under this tag.
        IDeviceTokenLog logTool = new IDeviceTokenLog() {
            @Override
            public void debug(String s) {
                LogUtil.d(getTag(), s);
            }

            @Override
            public void error(String s) {
                LogUtil.e(getTag(), s);
            }

            @Override
            public void print(String s) {
                LogUtil.i(getTag(), s);
            }
        };

        IDeviceTokenOS osTool = new IDeviceTokenOS() {
            @Override
            public String getBrand() {
                return DeviceUtil.getProductBrand();
            }

            @Override
            public String getManufacturer() {
                return DeviceUtil.getProductManufacture();
            }
        };
        // A failed registration is printed and swallowed, so callers carry on without the tools.
        try {
            registerLogAndOs(logTool, osTool);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求Oaid数值
     */
    public static void fetchOaid(Context context, StateListener listener) {
        if (!isAvailable()) {
            LogUtil.d(TAG, "device token module is not available!");
            return;
        }
        try {
            requestOaid(context, new IDeviceTokenListener() {
                @Override
                public void onComplete(Object obj, String oaid) {
                    // The helper's result object is read by reflection, and its code field is cast
                    // to Integer before it goes to the listener.
                    int code = (Integer) Reflect.on(obj).field("code").get();
                    listener.onStateChanged(code, oaid);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 注册Log与OS输出工具
     */
    private static void registerLogAndOs(IDeviceTokenLog logTool, IDeviceTokenOS osTool) {
        // Each local implementation is presented as the helper's LogTool or OSTool type, in that
        // argument order.
        Object[] args = new Object[]{
                Reflect.on(logTool).as(IDeviceIDGetter.LogTool.class),
                Reflect.on(osTool).as(IDeviceIDGetter.OSTool.class)
        };
        Reflect.onClass("com.belmeno.mgpa.deviceid.DeviceIDHelper").call("registerTool", args);
    }

    /**
     * 获取OAID
     */
    private static void requestOaid(Context context, IDeviceTokenListener listener) {
        // The arguments are the context and then the listener presented as an IDeviceIDGetter, in
        // the order getOAID is called with.
        Object[] args = new Object[]{
                context,
                Reflect.on(listener).as(IDeviceIDGetter.class)
        };
        Reflect.onClass("com.belmeno.mgpa.deviceid.DeviceIDHelper").call("getOAID", args);
    }
}
