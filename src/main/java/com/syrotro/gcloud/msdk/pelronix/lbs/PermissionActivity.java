/*
 * Requests one runtime permission named in the launching intent, then closes itself once the
 * answer comes back. Every intent, whether it arrives at creation or is redelivered through
 * onNewIntent, goes through handlerIntent. That method stores the seqID and request code and asks
 * for the permission. The answer is checked against the stored code and forwarded to
 * MSDKPlatform.onRequestPermissionsResult. A missing or empty permission, an exception while
 * handling the intent, or any result callback ends the activity with finish.
 */
package com.syrotro.gcloud.msdk.pelronix.lbs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.ArrayList;
import java.util.List;

import app.util.CommonUtils2;

/**
 * @desc 权限请求页面
 */
public class PermissionActivity extends Activity {

    public static final String INTENT_KEY_PERMISSION = "permission";
    public static final String INTENT_KEY_SEQ_ID = "seqID";
    public static final String INTENT_KEY_REQ_CODE = "requestCode";
    private final int DEFAULT_REQUEST_CODE = 1000000;

    /**
     * Kept across intents: if a later intent has no seqID extra, log lines keep the earlier
     * request's id.
     */
    private String seqID = "";
    /**
     * Also kept across intents, so an intent without a request code reuses the previous value
     * (1000000 at first); results whose code differs are not forwarded.
     */
    private int requestCode = DEFAULT_REQUEST_CODE;

    public static Class<?> getClazz() {
        return PermissionActivity.class;
    }

    private void handlerIntent(Intent intent) {
        try {
            if (intent == null || !intent.hasExtra(INTENT_KEY_PERMISSION)) {
                finish();
                return;
            }
            if (intent.hasExtra(INTENT_KEY_SEQ_ID)) {
                seqID = intent.getStringExtra(INTENT_KEY_SEQ_ID);
            }
            String permission = intent.getStringExtra(INTENT_KEY_PERMISSION);
            MSDKLog.d(seqID, "request permission is ：" + permission);
            if (TextUtils.isEmpty(permission)) {
                MSDKLog.e(seqID, "request permission is empty !");
                finish();
                return;
            }
            List<String> permissionList = new ArrayList<String>();
            permissionList.add(permission);
            // Asking for fine location also asks for coarse location, so the result arrays can
            // hold two entries for one requested permission.
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                MSDKLog.d(seqID, "add fine coarse permission while request fine location !");
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (intent.hasExtra(INTENT_KEY_REQ_CODE)) {
                requestCode = intent.getIntExtra(INTENT_KEY_REQ_CODE, DEFAULT_REQUEST_CODE);
            }
            CommonUtils2.requestPermissionsCompat(this, permissionList.toArray(new String[permissionList.size()]), requestCode);
        } catch (Exception e) {
            MSDKLog.e(seqID, "request permission error : " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlerIntent(intent);

    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCodeIn, @NonNull String permissions[], @NonNull int[] grantResults) {
        MSDKLog.d(seqID, "onRequestPermissionsResult, requestCode : " + requestCodeIn);
        // A result for a different code is not forwarded, but the activity still finishes below
        // either way.
        if (requestCode == requestCodeIn) {
            if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
                MSDKLog.d(seqID, "permission is null");
                finish();
                return;
            }
            // The loop stops at the shorter array, so unequal lengths only shorten the logging;
            // both arrays are still forwarded unchanged.
            for (int index = 0; index < permissions.length && index < grantResults.length; index++) {
                MSDKLog.d(seqID, "grant permission : " + permissions[index] + " grantResults : " + grantResults[index]);
            }
            MSDKPlatform.onRequestPermissionsResult(requestCodeIn, permissions, grantResults);
        }
        finish();
    }
}
