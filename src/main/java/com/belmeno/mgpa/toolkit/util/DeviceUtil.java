/*
 * Device facts the vendor checks key on: maker, brand and another app's version code.
 */
package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.os.Build;

public final class DeviceUtil {
    public static String getProductManufacture() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getProductBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /** The installed version code of pkg, or -1 when it is not installed. */
    public static long getAPPVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
        } catch (Exception e) {
            return -1L;
        }
    }
}
