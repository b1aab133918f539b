/*
 * Collects reported delays into two lists with running sums, all under the write lock: every
 * result, and only those below the timeout. Each list starts as the shared empty list and is
 * swapped for an ArrayList on its first add.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class SpeedTestStatHelper implements IOnGetDelayListener {
    private final ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    final ReentrantReadWriteLock.ReadLock mReadLock = mReadWriteLock.readLock();
    final ReentrantReadWriteLock.WriteLock mWriteLock = mReadWriteLock.writeLock();

    //--------------------guard by readwritelock-----------
    List<Short> mSpeedTestResultList = Collections.EMPTY_LIST;
    // 延迟列表
    List<Short> mDelayList = Collections.EMPTY_LIST;
    /* 测速结果总和(包括超时的) */
    long mSpeedTestResultSum = 0;
    /* 延迟总和 */
    long mDelaySum = 0;
    //--------------------guard end-------------------------

    //一些不变量
    private int mTimeout;

    public SpeedTestStatHelper(int timeout) {
        mTimeout = timeout;
    }

    @Override
    public void onGetDelay(short delay) {
        // A -1 delay is stored as the timeout. With a timeout of 3000, it adds 3000 to the result
        // list and sum, but fails the below-timeout test and stays out of the delay list.
        if (-1 == delay)
            delay = (short) mTimeout;
        try {
            mWriteLock.lock();

            // The identity check finds the shared immutable empty list, which would throw on add.
            if (Collections.EMPTY_LIST == mSpeedTestResultList) {
                mSpeedTestResultList = new ArrayList<>();
            }
            mSpeedTestResultList.add(delay);
            mSpeedTestResultSum += delay;

            if(-1 != delay && delay < mTimeout){
                if (Collections.EMPTY_LIST == mDelayList) {
                    mDelayList = new ArrayList<>();
                }
                mDelayList.add(delay);
                mDelaySum += delay;
            }
        } finally {
            mWriteLock.unlock();
        }
    }
}
