/*
 * WebResourceErrorBase subclass that holds a platform WebResourceError and adds no behaviour.
 */
package com.tencent.smtt.sdk;

import android.webkit.WebResourceError;
import webapi.WebResourceErrorBase;

public final class n_2 extends WebResourceErrorBase {
  public final WebResourceError a;

  public n_2(WebResourceError error) {
    this.a = error;
  }
}
