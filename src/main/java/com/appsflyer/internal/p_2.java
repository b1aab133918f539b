/*
 * Result helpers: w() rethrows the failure a Kotlin Result carries.
 */
package com.appsflyer.internal;

import kotlin.ResultKt;

public final class p_2 {
    private p_2() {
    }

    public static void w(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** A Network with net id 0 (no network), built through its Parcel form. */
    public static android.net.Network j() {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            parcel.writeInt(0);
            parcel.setDataPosition(0);
            return android.net.Network.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Gives this process's web views their own data folder (Android P+ forbids sharing one across processes). */
    public static void p() {
        android.webkit.WebView.setDataDirectorySuffix(android.app.Application.getProcessName());
    }
}
