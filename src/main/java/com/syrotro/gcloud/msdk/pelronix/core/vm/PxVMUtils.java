/* PixUI runtime helpers for the MSDK VM: the script key and starting the runtime when needed. */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import com.pelronix.embedded.PxEmbedMgr;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;

public final class PxVMUtils {
    private PxVMUtils() {}

    /** The key the MSDK scripts are packed with, from MSDKConfig.ini ("" when none). */
    public static String getPixEncryptKey() {
        return MSDKPIXINI.getValue("MSDK_PIX_ENCRYPT_KEY", "");
    }

    /** Starts the PixUI runtime for the current activity if it is not running. */
    public static void checkPxEnv() {
        if (!PxEmbedMgr.IsStartUp()) {
            MSDKScriptVMManager.startUp();
        }
    }
}
