package com.belmeno.mgpa.foldscreen.impl;

import android.app.Activity;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

/** Fold status from the platform window extensions, where the device ships them. */
public final class WindowLayoutFoldDetector {
    public static boolean isSupported() {
        try {
            Class.forName("androidx.window.extensions.WindowExtensionsProvider");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** The extensions report folding features only through the tracker, so no status is known here. */
    public static int statusOf(Activity activity) {
        return FoldScreenHelper.UNKNOWN;
    }
}
