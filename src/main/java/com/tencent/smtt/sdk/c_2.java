/*
 * The X5 cookie sync manager (n/o/q) and the no-data PxExternalData that PixUI's external-open
 * callback and the Huawei haptics adapter hold; also the default Option digest updater.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.pelronix.embedded.PxExternalData;

import app.imageload.DigestUpdater;

import java.security.MessageDigest;

public final class c_2 implements PxExternalData, DigestUpdater {
    /** The default option updater: options that use it add nothing to the digest. */
    @Override
    public void updateDigest(byte[] keyBytes, Object value, MessageDigest messageDigest) {
    }

    @SuppressWarnings("deprecation")
    public static void n(Context context) {
        CookieSyncManager.createInstance(context);
    }

    /** Accept cookies. */
    public static void o() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /** Write cookies to storage now. */
    public static void q() {
        CookieManager.getInstance().flush();
    }
}
