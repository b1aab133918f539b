// Stand-in for the TPNS push SDK (com.tencent.android.tpush): registration, accounts and the notification hook.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Set;

/**
 * Registration derives the token from the package, access id and key; accounts are kept per type
 * in the preferences. Account operations fail before a registration, as no device token exists.
 */
public class XGPushManager {
    /** Read by the SDK when a notification arrives; null shows it directly. */
    public static volatile XGPushNotifactionCallback notifactionCallback;

    public static class AccountInfo {
        public final int accountType;
        public final String accountName;

        public AccountInfo(int accountType, String accountName) {
            this.accountType = accountType;
            this.accountName = accountName;
        }
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences p = XGPushConfig.prefs(context);
        long accessId = p.getLong("accessId", 0);
        String accessKey = p.getString("accessKey", "");
        if (accessId <= 0 || accessKey == null || accessKey.isEmpty()) {
            callback.onFail(null, -1, "accessId or accessKey not set");
            return;
        }
        String token = sha1(context.getPackageName() + ":" + accessId + ":" + accessKey);
        p.edit().putString("token", token).apply();
        callback.onSuccess(token, 0);
    }

    public static void unregisterPush(Context context) {
        XGPushConfig.prefs(context).edit().remove("token").apply();
    }

    public static void upsertAccounts(Context context, List<AccountInfo> accounts, XGIOperateCallback callback) {
        if (!registered(context, callback)) return;
        SharedPreferences.Editor e = XGPushConfig.prefs(context).edit();
        for (AccountInfo a : accounts) {
            e.putString("account." + a.accountType, a.accountName);
        }
        e.apply();
        callback.onSuccess(null, 0);
    }

    public static void delAccountsByKeys(Context context, Set<Integer> accountTypes, XGIOperateCallback callback) {
        if (!registered(context, callback)) return;
        SharedPreferences.Editor e = XGPushConfig.prefs(context).edit();
        for (Integer type : accountTypes) {
            e.remove("account." + type);
        }
        e.apply();
        callback.onSuccess(null, 0);
    }

    public static void clearAccounts(Context context, XGIOperateCallback callback) {
        if (!registered(context, callback)) return;
        clearAccounts(context);
        callback.onSuccess(null, 0);
    }

    public static void clearAccounts(Context context) {
        SharedPreferences p = XGPushConfig.prefs(context);
        SharedPreferences.Editor e = p.edit();
        for (String key : p.getAll().keySet()) {
            if (key.startsWith("account.")) e.remove(key);
        }
        e.apply();
    }

    private static boolean registered(Context context, XGIOperateCallback callback) {
        if (XGPushConfig.getToken(context) != null) return true;
        callback.onFail(null, -2, "not registered");
        return false;
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
