/*
 * Sends settings about sensitive information to the JS side as messages on the "msdkpix-sensitive"
 * channel. Each message is a map holding a method ID and a JSON text. If the native library has
 * not finished loading, the message is queued instead. Queued messages are replayed in arrival
 * order once the library-load listener fires. One lock guards the queue, the load check and each
 * send.
 */
package com.syrotro.gcloud.msdk.pelronix.core.sensitive;

import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKSensitive {
    private static final String KEY_MESSAGE =  "message";
    private static final String KEY_METHODID = "methodID";
    public static final int DEFAULT_CODE = 0;

    public static class Cache {
        public Cache(JSMessageDefine.SensitiveMethod id, String val) {
            methodID = id;
            value = val;
        }
        JSMessageDefine.SensitiveMethod methodID;
        String value;
    }
    // Messages queued until the native library has been loaded
    private static ArrayList<Cache> caches = new ArrayList<>();

    private static Object lock = new Object();

    static {

        // Registered in the static initializer, so the replay hook exists from the first use of
        // the class.
        MSDKPIXInit.registerHighPriorityLibLoadListener(new MSDKPIXInit.LibLoadListener() {
            @Override
            public void onLibLoaded() {
                // The setters take the same lock, so none of them can add to the queue or send
                // while a replay is in progress.
                synchronized (lock) {
                    for (Cache cache : caches) {
                        sendMsgToJs(cache.methodID.getValue(), cache.value);
                    }
                }
            }
        });
    }

    /**
     * The method ID is sent as decimal text, for example 3 becomes "3".
     */
    private static void sendMsgToJs(int method, String msg) {
        HashMap<String, String> retData = new HashMap<>();
        retData.put(MSDKSensitive.KEY_METHODID, String.valueOf(method));
        retData.put(MSDKSensitive.KEY_MESSAGE, msg);
        MSDKPIXMessageUtils.sendMsgToJs("", "msdkpix-sensitive", retData);
    }

    /**
     * Wraps data as {"collectSensitiveInfo": data}; if the put fails, the error is logged and the
     * object is sent or queued as it stands.
     */
    public static void setCollectSensitiveInfo(String data) {
        JSONObject object = new JSONObject();
        try {
            object.put("collectSensitiveInfo", data);
        } catch (JSONException e) {
            MSDKLog.e("", "setCollectSensitiveInfo with error: " + e.getMessage());
        }

        synchronized (lock) {
            if ( MSDKPIXInit.isLoadLibDone()) sendMsgToJs(JSMessageDefine.SensitiveMethod.setCollectSensitiveInfo.getValue(), object.toString());
            else caches.add(new Cache(JSMessageDefine.SensitiveMethod.setCollectSensitiveInfo, object.toString()));
        }
    }

    /**
     * The flag is stored as a JSON boolean, for example {"couldCollect":true}.
     */
    public static void setCouldCollectSensitiveInfo(boolean value) {
        JSONObject object = new JSONObject();
        try {
            object.put("couldCollect", value);
        } catch (JSONException e) {
            MSDKLog.e("", "setCouldCollectSensitiveInfo with error: " + e.getMessage());
        }

        synchronized (lock) {
            if ( MSDKPIXInit.isLoadLibDone()) sendMsgToJs(JSMessageDefine.SensitiveMethod.setCouldCollectSensitiveInfo.getValue(), object.toString());
            else caches.add(new Cache(JSMessageDefine.SensitiveMethod.setCouldCollectSensitiveInfo, object.toString()));
        }
    }

    /**
     * The value is stored as a string, so JSON passed in arrives escaped rather than nested:
     * {"a":1} becomes {"jsonInfo":"{\"a\":1}"}.
     */
    public static void setSensitiveInfo(String value) {
        JSONObject object = new JSONObject();
        try {
            object.put("jsonInfo", value);
        } catch (JSONException e) {
            MSDKLog.e("", "setSensitiveInfo with error: " + e.getMessage());
        }

        synchronized (lock) {
            if ( MSDKPIXInit.isLoadLibDone()) sendMsgToJs(JSMessageDefine.SensitiveMethod.setSensitiveInfo.getValue(), object.toString());
            else caches.add(new Cache(JSMessageDefine.SensitiveMethod.setSensitiveInfo, object.toString()));
        }
    }

}
