/*
 * Implements the platform WebView FindListener callback for find-in-page match results.
 */
package com.tencent.smtt.sdk;

public final class k0_2 implements android.webkit.WebView.FindListener {
    public final android.webkit.WebView.FindListener a;

    public k0_2(android.webkit.WebView.FindListener listener) {
        this.a = listener;
    }

    @Override
    public final void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        a.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
    }
}
