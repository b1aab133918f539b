/*
 * Walks a file or directory tree depth-first and calls the strategy on each node after its
 * children. Each node's lock comes from FileUtil by absolute path. The read lock is held while the
 * children are walked and released before the write lock is taken for the strategy call. A
 * nesting-depth counter shared across the recursion limits how deep the walk goes.
 */
package com.tencent.rdelivery.reshub.util.zip;

import android.os.Looper;

import com.tencent.rdelivery.reshub.FileUtil;

import java.io.File;
import java.util.concurrent.locks.ReadWriteLock;

public class FileVisitor implements Visitor<File, File> {
    public static final int MAX_DEEP = 50;

    /**
     * The strategy gets the time elapsed since construction or the last pause.
     */
    private long mLastStartTime = System.currentTimeMillis();

    private volatile boolean mIsCanceled = false;
    private int mCurrentDeepFromRoot;//文件所处root dir深度
    private boolean mIgnoreFileStartWithDot = true;

    @Override
    public void visit(File file, boolean iterateAll, VisitStrategy<File> strategy) {
        if (null == file || null == strategy) {
            throw new NullPointerException(" file or strategy can not be null");
        }
        ReadWriteLock fileLock = FileUtil.getFileLock(file.getAbsolutePath());
        try {
            if (iterateFile(file, iterateAll, strategy, fileLock)) {
                return;
            }
        } finally {
            // Released here rather than in iterateFile so it is released on every exit path,
            // including early returns.
            fileLock.readLock().unlock();
        }

        try {
            fileLock.writeLock().lock();
            strategy.then(this, file, System.currentTimeMillis() - mLastStartTime);
        } finally {
            fileLock.writeLock().unlock();
        }
    }

    private boolean iterateFile(File file, boolean iterateAll, VisitStrategy<File> strategy, ReadWriteLock fileLock) {
        fileLock.readLock().lock();
        // 1. iterate file recursively
        if (iterateAll && file.isDirectory()) {
            File[] files = file.listFiles();
            if (null != files) {
                for (File itor : files) {
                    if (null == itor) {
                        continue;
                    }
                    // 2. check if canceled or unvalidate
                    if (mIsCanceled) {
                        // Cancellation stops the remaining siblings and also
                        // skips the strategy for this directory, because visit returns before
                        // reaching it.
                        return true;
                    }
                    if (mIgnoreFileStartWithDot && itor.getName().startsWith(".")) {
                        continue;
                    }
                    // 3. check if exceed MAX_DEEP
                    if (mCurrentDeepFromRoot > FileVisitor.MAX_DEEP) {
                        return true;
                    }
                    mCurrentDeepFromRoot++;
                    visit(itor, true, strategy);
                    mCurrentDeepFromRoot--;
                }
            }
        }
        return false;
    }

    @Override
    public void cancel() {
        this.mIsCanceled = true;
    }

    @Override
    public void pause(long interval) {
        // Sleeps only off the main thread, then resets the start time so the pause is not counted
        // as elapsed time.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                mLastStartTime = System.currentTimeMillis();
            }
        }
    }

    public void setIgnoreFileStartWithDot(boolean ignoreFileStartWithDot) {
        mIgnoreFileStartWithDot = ignoreFileStartWithDot;
    }
}
