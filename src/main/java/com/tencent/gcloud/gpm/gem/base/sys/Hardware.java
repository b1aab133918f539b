package com.tencent.gcloud.gpm.gem.base.sys;

import android.os.Build;

public class Hardware {
    public static final String MANUFACTURER = Build.MANUFACTURER;
    public static final String BRAND = Build.BRAND;
    public static final String MODEL = Build.MODEL;
}
