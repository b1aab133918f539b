package com.tencent.gcloud.gpm.reporter;

import android.content.Context;

import com.tencent.gcloud.gpm.utils.FileUtil;

/** Attachment (COS) upload side: prepares files/perfsight, where attachments wait for upload. */
public class RequestCosImp {
    private static boolean sInit;

    public static synchronized void initOnce(Context context) {
        if (sInit) return;
        sInit = FileUtil.CreateFolder(context.getFilesDir(), "perfsight");
    }
}
