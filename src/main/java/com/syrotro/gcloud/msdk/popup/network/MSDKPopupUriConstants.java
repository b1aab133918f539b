/* The popup service's address: the system property msdk.popup.host (e.g. http://127.0.0.1:8080). */
package com.syrotro.gcloud.msdk.popup.network;

public final class MSDKPopupUriConstants {
    public static String HOST = System.getProperty("msdk.popup.host", "");

    private MSDKPopupUriConstants() {}
}
