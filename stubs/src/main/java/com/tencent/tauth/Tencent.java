// Stand-in for the QQ OpenSDK entry class (com.tencent.tauth.Tencent): login and share start the QQ app
// (package com.tencent.mobileqq) for a result, and the result the activity gets back is read into the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** createInstance refuses until the user's permission grant is set, as the OpenSDK does. */
public final class Tencent {
    public static final int REQUEST_LOGIN = 11101, REQUEST_QQ_SHARE = 10103, REQUEST_QZONE_SHARE = 10104;
    static final String QQ = "com.tencent.mobileqq";
    private static volatile boolean permissionGranted;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context) {
        return createInstance(appId, context, null);
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        if (!permissionGranted || appId == null || appId.isEmpty() || context == null) return null;
        return new Tencent(appId);
    }

    /** 0 when QQ was started for the login's result, -1 (and onError) when QQ is not installed. */
    public int login(Activity activity, String scope, IUiListener listener) {
        return start(activity, new Bundle(), "action_login", scope, REQUEST_LOGIN, listener) ? 0 : -1;
    }

    /** params: title, summary, targetUrl, imageUrl. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, params, "action_share_qq", null, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, params, "action_share_qzone", null, REQUEST_QZONE_SHARE, listener);
    }

    private boolean start(Activity activity, Bundle params, String action, String scope, int request,
                          IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return false;
        }
        activity.startActivityForResult(new Intent(action).setPackage(QQ).putExtras(params)
                .putExtra("appid", appId).putExtra("scope", scope), request);
        return true;
    }

    /**
     * Reads QQ's answer to a login or share: a cancelled result calls onCancel, a "key_error_code" onError, and
     * otherwise the "key_response" JSON goes to onComplete. False for another request's result.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.getIntExtra("key_error_code", 0) != 0) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", 0), data.getStringExtra("key_error_msg"),
                    data.getStringExtra("key_error_detail")));
        } else {
            String response = data.getStringExtra("key_response");
            try {
                listener.onComplete(new JSONObject(response == null ? "{}" : response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad QQ response", response));
            }
        }
        return true;
    }
}
