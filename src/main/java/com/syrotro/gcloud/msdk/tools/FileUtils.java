/* MSDK's own folder under the app's external files (internal files when there is no external storage). */
package com.syrotro.gcloud.msdk.tools;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /** The folder's path; with create, the folder is made when missing. Any process of the app (the web view's too). */
    public String filePathForMSDK(boolean create) {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "msdk");
        if (create && !dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
