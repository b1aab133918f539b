/* The app's own renamed package helpers: j() is the package installed, h() its version code (-1 if not). */
package com.bumptech.glide;

import android.content.Context;
import android.content.pm.PackageManager;

public final class d_2 {
    private d_2() {
    }

    public static boolean j(Context context, String packageName) {
        return h(context, packageName) != -1;
    }

    public static int h(Context context, String packageName) {
        try {
            return (int) context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
