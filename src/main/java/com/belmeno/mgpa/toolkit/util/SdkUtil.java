/*
 * The SDK's folders under the app's storage, and decryption of the cached cloud config.
 */
package com.belmeno.mgpa.toolkit.util;

import com.belmeno.mgpa.MGPANative;

import java.io.File;

public final class SdkUtil {
    public static String getCacheDir() {
        return AppUtil.getAppContext().getCacheDir().getAbsolutePath();
    }

    /** Where pre-downloaded files and the probe marks live. */
    public static String getPreDownloadDir() {
        File dir = new File(AppUtil.getAppContext().getFilesDir(), "predownload");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Decrypts text the SDK stored encrypted with its native key. */
    public static String AESdecrypt(String data) throws Exception {
        return AESUtil.decryptFromBase64(data, MGPANative.getKey());
    }
}
