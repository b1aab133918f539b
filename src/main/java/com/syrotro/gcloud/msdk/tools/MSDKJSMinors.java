/*
 * Reads the device's minors-mode settings (mode, enabled, age range) from Settings.Secure, caches
 * them in static fields and pushes changes to the JS side as "report" messages. The first getter
 * call does a synchronous read, which marks the class subscribed and registers content observers
 * for the enabled and age-range settings. After that, the getters return cached values that the
 * observers refresh. turnOn, turnOff and verifyCredential launch system activities by intent
 * action, and the first two report a result code to JS through handleMinorsResult.
 */
package com.syrotro.gcloud.msdk.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.util.HashMap;

public class MSDKJSMinors {
    private static final String ACTION_ENTER_MINORS_MODE = "com.android.action.ENTER_MINORS_MODE";
    private static final String ACTION_EXIT_MINORS_MODE = "com.android.action.EXIT_MINORS_MODE";
    private static final String ACTION_PARENTAL_CREDENTIAL_CONFIRM = "com.android.action.PARENTAL_CREDENTIAL_AUTHENTICATE";
    private static final String KEY_AUTHENTICATE_MESSAGE = "key_authentication_message";
    private static final String KEY_AUTHENTICATE_TYPE = "key_authentication_type";
    private static final String KEY_AUTHENTICATION_MESSENGER = "key_authentication_messenger";
    private static final String KEY_AUTHENTICATION_RESULT_CODE = "key_authentication_result_code";
    /**
     * The same value is passed as a literal request code to startActivityForResult in
     * verifyCredential.
     */
    private static final int REQUEST_PARENTAL_CREDENTIAL_CONFIRM = 999;
    private static final int RESULT_ERROR = 102;
    private static final int RESULT_FAILED = 101;
    private static final int RESULT_HELP = 103;
    private static final int RESULT_SUCCEEDED = 100;

    /**
     * Setting names read by updateMinorInfo; only the enabled and age-range names get observers,
     * so a change to the mode setting alone is picked up only on the next read triggered by one of
     * them.
     */
    private static String MINORS_MODE = "minors_mode";
    private static String MINORS_MODE_ENABLED = "minors_mode_enabled";
    private static String MINORS_MODE_AGE_RANGE = "minors_mode_age_range";
    private static String MODULE_NAME = "MSDKMinors";
    private static int MSDK_MINORS_UNKNOWN = -1;

    private static String TURN_ON = "turnOn";
    private static String TURN_OFF = "turnOff";
    private static String VERIFY_CREDENTIAL = "verifyCredential";

    /**
     * Cached values: -1 until the first successful read, and also -1 whenever the setting is
     * absent, because getInt falls back to MSDK_MINORS_UNKNOWN; volatile because the observers
     * update them on the main thread while getters may run elsewhere.
     */
    private static volatile int mode = -1;
    private static volatile int enabled = MSDK_MINORS_UNKNOWN;
    private static volatile int ageRange = MSDK_MINORS_UNKNOWN;
    /**
     * True once a read has succeeded and observer registration has been started;
     * registerMinorsLister sets it back to false if registration throws, so the next getter call
     * re-reads and retries.
     */
    private static volatile boolean subscribed = false;

    /**
     * Before subscription the call reads the settings synchronously; afterwards it returns the
     * cached value without touching Settings.
     */
    public static int getMode() {
        if (!subscribed) {
            updateMinorInfo();
        }
        return mode;
    }

    public static int getEnabled() {
        if (!subscribed) {
            updateMinorInfo();
        }
        return enabled;
    }

    public static int getAgeRange() {
        if (!subscribed) {
            updateMinorInfo();
        }
        return ageRange;
    }

    /**
     * 处理服务状态结果回调
     *
     * @param method 接口名称
     * @param ret    回调码
     * @param msg    回调结果
     */
    private static void handleMinorsResult(String method, int ret, String msg) {
        // Sends method, ret (as a decimal string) and msg to JS under MODULE_NAME; ret is 0 for
        // launched, 7 for no handling activity and -1 for an exception.
        HashMap<String, String> obj = new HashMap();
        obj.put("method", method);
        obj.put("ret", String.valueOf(ret));
        obj.put("msg", msg);
        MSDKPIXMessageUtils.sendMsgToJs("", MODULE_NAME, obj);
    }

    private static void registerMinorsLister() {
        try {
            // A main-looper Handler makes both observers' onChange run on the main thread,
            // whatever thread triggered registration.
            Handler handler = new Handler(Looper.getMainLooper());
            startWatchingMinorsModeState(MSDKPlatform.getActivity(), handler);
            startWatchingMinorsModeAgeRange(MSDKPlatform.getActivity(), handler);
        } catch (Exception e) {
            MSDKLog.e("", "registerMinorsLister error: " + e.getMessage());
            subscribed = false;
        }

    }

    public static void startWatchingMinorsModeAgeRange(Context context, Handler handler) {
        final Uri watchingUri = Settings.Secure.getUriFor(MINORS_MODE_AGE_RANGE);
        context.getContentResolver().registerContentObserver(watchingUri, false,
                new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        // Only exact matches of the watched URI trigger a re-read; descendants are
                        // excluded by the false passed at registration.
                        if (uri != null && watchingUri.equals(uri)) {
                            updateMinorInfo();
                        }
                    }
                });
    }

    public static void startWatchingMinorsModeState(Context context, Handler handler) {
        final Uri watchingUri = Settings.Secure.getUriFor(MINORS_MODE_ENABLED);
        context.getContentResolver().registerContentObserver(watchingUri, false,
                new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        if (uri != null && watchingUri.equals(uri)) {
                            updateMinorInfo();
                        }
                    }
                });
    }

    /**
     * 关闭未成年人模式，并将结果回调给 JS。
     */

    public static void turnOff() {
        try {
            // resolveActivity returns null when no installed activity handles the action, which is
            // reported as code 7; success (0) is sent right after the activity starts, before the
            // user has done anything there.
            Intent intent = new Intent(ACTION_EXIT_MINORS_MODE);
            ResolveInfo resolveInfo = MSDKPlatform.getActivity().getPackageManager().resolveActivity(intent, 0);

            if (resolveInfo != null) {
                MSDKPlatform.getActivity().startActivity(intent);
                handleMinorsResult(TURN_OFF, 0, "success");
            } else {
                handleMinorsResult(TURN_OFF, 7, "not support minors");
            }
        } catch (Exception e) {
            MSDKLog.e("", "turnOff error: " + e.getMessage());
            // Any exception, including a null activity, is reported as -1 with the exception
            // message, which may itself be null.
            handleMinorsResult(TURN_OFF, -1, e.getMessage());
        }
    }

    /**
     * Same flow as turnOff, but with the enter action and the TURN_ON method name.
     */
    public static void turnOn() {
        try {
            Intent intent = new Intent(ACTION_ENTER_MINORS_MODE);
            ResolveInfo resolveInfo = MSDKPlatform.getActivity().getPackageManager().resolveActivity(intent, 0);

            if (resolveInfo != null) {
                MSDKPlatform.getActivity().startActivity(intent);
                handleMinorsResult(TURN_ON, 0, "success");
            } else {
                handleMinorsResult(TURN_ON, 7, "not support minors");
            }
        } catch (Exception e) {
            MSDKLog.e("", "turnOn error: " + e.getMessage());
            handleMinorsResult(TURN_ON, -1, e.getMessage());
        }
    }

    /**
     * Reads all three settings, reports to JS only when already subscribed and at least one value
     * differs from the cache, then stores them. For example, the first read finds enabled=1 and
     * sends nothing; later the enabled setting becomes 0, the observer calls this, 0 != 1, and JS
     * receives method=report with enabled="0".
     */
    public static void updateMinorInfo() {
        try {
            ContentResolver contentResolver = MSDKPlatform.getActivity().getContentResolver();
            int mode1 = Settings.Secure.getInt(contentResolver, MINORS_MODE, MSDK_MINORS_UNKNOWN);
            int enabled1 = Settings.Secure.getInt(contentResolver, MINORS_MODE_ENABLED, MSDK_MINORS_UNKNOWN);
            int ageRange1 = Settings.Secure.getInt(contentResolver, MINORS_MODE_AGE_RANGE, MSDK_MINORS_UNKNOWN);

            // Report to JS only once subscribed and when a value has changed
            if (subscribed && (mode1 != mode || enabled1 != enabled || ageRange1 != ageRange)) {
                HashMap<String, String> obj = new HashMap();
                obj.put("method", "report");
                obj.put("mode", String.valueOf(mode1));
                obj.put("enabled", String.valueOf(enabled1));
                obj.put("ageRange", String.valueOf(ageRange1));
                MSDKLog.d("", "send minor info: " + obj);
                MSDKPIXMessageUtils.sendMsgToJs("", MODULE_NAME, obj);
            }

            // Stored only after the comparison, so the check above compares against the previous
            // values.
            mode = mode1;
            enabled = enabled1;
            ageRange = ageRange1;
            // The flag is set before registering; the observers only call back into this method
            // later, and a registration failure resets the flag.
            if (!subscribed) {
                subscribed = true;
                registerMinorsLister();
            }
            MSDKLog.d("", "updateMinorInfo ok, mode: " + mode + ", enabled: " + enabled + ", ageRange: " + ageRange);
        } catch (Exception e) {
            // On failure the cached values and the subscribed flag keep their previous state, so a
            // getter called before any successful read keeps retrying.
            MSDKLog.e("", "updateMinorInfo error: " + e.getMessage());
        }
    }
    public static void verifyCredential() {
        try {
            Intent intent = new Intent(ACTION_PARENTAL_CREDENTIAL_CONFIRM);
            // The Messenger in the extra lets the credential screen send its result back to this
            // handler; the result code is only logged, nothing is sent to JS, and getInt yields 0
            // if the key is missing.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    Bundle data = msg.getData();
                    int resultCode = data.getInt(KEY_AUTHENTICATION_RESULT_CODE);
                    MSDKLog.d("", "verify Credential result: " + resultCode);
                }
            };
            Messenger messenger = new Messenger(handler);
            intent.putExtra(KEY_AUTHENTICATION_MESSENGER, messenger);
            MSDKPlatform.getActivity().startActivityForResult(intent, 999);
        } catch (Exception e) {
            MSDKLog.e("", "verifyCredential error: " + e.getMessage());
        }
    }
}
