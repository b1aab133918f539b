/*
 * Mutable holder for one platform WebView HitTestResult.
 */
package com.tencent.smtt.sdk;

public final class o0_2 {

  public android.webkit.WebView.HitTestResult a;
}
