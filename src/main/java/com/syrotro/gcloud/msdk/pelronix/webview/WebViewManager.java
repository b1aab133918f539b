package com.syrotro.gcloud.msdk.pelronix.webview;

import android.graphics.Color;

/** Web view helpers: colours the game passes as "#RRGGBB" or "#AARRGGBB" text. */
public final class WebViewManager {
    private WebViewManager() {}

    /** The colour, or defaultColor when color is not a colour (e.g. "#null"). */
    public static int parseColor(String color, String defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.parseColor(defaultColor);
        }
    }
}
