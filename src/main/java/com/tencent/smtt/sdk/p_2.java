/*
 * Immutable ResourceRequest built from a URL string and a main-frame flag. getUrl parses the
 * string again through Uri.parse on every call and does not cache the result.
 */
package com.tencent.smtt.sdk;

import android.net.Uri;
import webapi.ResourceRequest;

public final class p_2 implements ResourceRequest {
    public final String a;
    public final boolean b;

    public p_2(String url, boolean forMainFrame) {
        this.a = url;
        this.b = forMainFrame;
    }

    @Override
    public final Uri getUrl() {
        return Uri.parse(this.a);
    }

    @Override
    public final boolean isForMainFrame() {
        return this.b;
    }
}
