package com.tencent.smtt.sdk;

import android.webkit.WebChromeClient;

/** X5 file-chooser parameters: a is the platform's. */
public class g0_2 extends com.tencent.smtt.sdk.WebChromeClient.FileChooserParams {
    public WebChromeClient.FileChooserParams a;
}
