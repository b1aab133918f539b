package com.tencent.smtt.sdk;

import android.webkit.WebChromeClient;

/** X5 file-chooser parameters: a is the platform's. */
public class g0_2 {
    public WebChromeClient.FileChooserParams a;
}
