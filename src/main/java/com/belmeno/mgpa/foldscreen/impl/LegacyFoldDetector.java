package com.belmeno.mgpa.foldscreen.impl;

import android.app.Activity;
import android.content.res.Configuration;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

/** Fold status of foldables without window extensions, from the window's shape. */
public final class LegacyFoldDetector {
    public static boolean isSupported() {
        return FoldDeviceDetector.isSupported();
    }

    /** A near-square window means unfolded (flat), an elongated one folded. */
    public static int statusOf(Activity activity) {
        Configuration c = activity.getResources().getConfiguration();
        int small = Math.min(c.screenWidthDp, c.screenHeightDp);
        int large = Math.max(c.screenWidthDp, c.screenHeightDp);
        if (large <= 0) {
            return FoldScreenHelper.UNKNOWN;
        }
        return small * 10 >= large * 7 ? FoldScreenHelper.STATUS_FLAT : FoldScreenHelper.STATUS_FOLD;
    }
}
