/*
 * Forwards platform download-start events to a stored d_2 listener, passing all five arguments
 * unchanged. When that listener is null, the event is dropped without error.
 */
package com.tencent.smtt.sdk;

import android.webkit.DownloadListener;

public final class l0_2 implements DownloadListener {
  public final d_2 a;

  public l0_2(d_2 listener) {
    this.a = listener;
  }

  @Override
  public final void onDownloadStart(
          String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    d_2 listener = this.a;
    if (listener != null) {
      listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
    }
  }
}
