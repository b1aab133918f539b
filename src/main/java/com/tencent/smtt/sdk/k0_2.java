/*
 * Implements the platform WebView FindListener callback for find-in-page match results.
 */
package com.tencent.smtt.sdk;

public final class k0_2 implements android.webkit.WebView.FindListener {
    @Override
    public final void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        throw null;
    }
}
