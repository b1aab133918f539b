/*
 * Turns a page's JS prompt {"MsdkMethod": name, ...} into a message for WebViewActivity.MsgHandler:
 * the message code is the method's (below), the whole JSON goes in the "jsonData" extra, with
 * "isFullScreen" (104) and "screenOrientation" (107) copied out.
 */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syrotro.gcloud.msdk.pelronix.core.tools.CommonTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class JsProcessor {
    static final String METHOD = "MsdkMethod";
    static final Map<String, Integer> CODES = new HashMap<>();

    static {
        CODES.put("closeWebView", 100);
        CODES.put("shareWebView", 101);
        CODES.put("share", 102);
        CODES.put("sendMessage", 103);
        CODES.put("setFullScreen", 104);
        CODES.put("openUrlInBrowser", 105);
        CODES.put("OnWebRealNameAuthNotify", 106);
        CODES.put("setScreenOrientation", 107);
        CODES.put("goBack", 108);
        CODES.put("goForward", 109);
        CODES.put("sendGetPhoneNumberRequest", 110);
        CODES.put("accountTicket", 111);
        CODES.put("account", 112);
    }

    private static final JsProcessor INSTANCE = new JsProcessor();
    private Handler handler;

    private JsProcessor() {}

    public static JsProcessor getInstance() {
        return INSTANCE;
    }

    public void init(Handler handler) {
        this.handler = handler;
    }

    /** A JSON object naming a MsdkMethod. */
    public boolean canResolved(String message) {
        try {
            return new JSONObject(message).has(METHOD);
        } catch (Exception e) {
            return false;
        }
    }

    /** {"MsdkMethod":"isAppInstalled","packageName":...}: whether that app is installed. */
    public static boolean isAppInstall(Context context, String message) {
        try {
            return CommonTools.isAppInstalled(context, new JSONObject(message).getString("packageName"));
        } catch (Exception e) {
            return false;
        }
    }

    /** Sends the message for the method; unknown methods and bad JSON are only logged. */
    public void parseMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            Integer code = CODES.get(json.getString(METHOD));
            if (code == null || handler == null) {
                MSDKLog.e("", "unhandled js message: " + message);
                return;
            }
            Message msg = handler.obtainMessage(code);
            Bundle data = new Bundle();
            data.putString("jsonData", message);
            data.putBoolean("isFullScreen", json.optBoolean("isFullScreen"));
            data.putInt("screenOrientation", json.optInt("screenOrientation"));
            msg.setData(data);
            handler.sendMessage(msg);
        } catch (Exception e) {
            MSDKLog.e("", "parse js message error: " + e);
        }
    }
}
