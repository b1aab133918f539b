package com.tencent.smtt.sdk;

/** X5 download listener (l0_2 forwards platform download starts to it). */
public interface d_2 {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
