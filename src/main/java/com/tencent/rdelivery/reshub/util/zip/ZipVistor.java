/*
 * Hands each ZipInputStream entry to the strategy in stream order, along with the time since the
 * start or the last pause. It stops after the first entry unless iterateAll is set, and also stops
 * on cancel. It then closes the stream.
 */
package com.tencent.rdelivery.reshub.util.zip;

import android.os.Looper;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipVistor implements Visitor<ZipInputStream, ZipEntry> {
    private volatile boolean mIsCanceled;
    private long mLastStartTime;

    @Override
    public void visit(ZipInputStream file, boolean iterateAll, VisitStrategy<ZipEntry> strategy) throws IOException {
        mLastStartTime = System.currentTimeMillis();
        try {
        ZipEntry entry = file.getNextEntry();

        // The do-while passes the first entry even when it is null, as with an empty archive.
        do {
            strategy.then(this, entry, System.currentTimeMillis() - mLastStartTime);
            if (mIsCanceled || !iterateAll) {
                break;
            }
            entry = file.getNextEntry();
        } while (entry != null);
        } finally {
            file.close();
        }
    }

    @Override
    public void cancel() {
        mIsCanceled = true;
    }

    @Override
    public void pause(long pauseTime) {
        // Sleeping is skipped on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(pauseTime);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                mLastStartTime = System.currentTimeMillis();
            }
        }
    }
}
