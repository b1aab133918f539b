/*
 * Listener that records whether a PixelCopy request succeeded (result code 0) in success and only
 * then releases latch, so a thread waiting on latch reads success after it is set.
 */
package com.dravovik.crashsight.proguard;

import android.view.PixelCopy;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PixelCopyWaiter implements PixelCopy.OnPixelCopyFinishedListener {
    public CountDownLatch latch;
    public AtomicBoolean success;

    @Override // android.view.PixelCopy.OnPixelCopyFinishedListener
    public final void onPixelCopyFinished(int copyResult) {
        this.success.set(copyResult == 0);
        ConfigConstants.debug("onPixelCopyFinished");
        this.latch.countDown();
    }
}
