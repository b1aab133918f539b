/*
 * Base for speed testers: getDelay runs the subclass's getDelayInternal, passes the result to the
 * listener set through setOnDelayListener if there is one, then returns it unchanged.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.net.InetAddress;

abstract class AbsSpeedTester implements ISpeedTester {

    private IOnGetDelayListener mOnGetDelayListener;

    public AbsSpeedTester() {}

    /**
     * 当前时间戳，单位为毫秒
     */
    public long getCurrentTimeMills() {
        // Built on the monotonic nanoTime, so values only measure intervals, not wall-clock time;
        // 2500000000 ns gives 2500.
        return System.nanoTime() / 1000000;
    }

    @Override
    public short getDelay(InetAddress inetAddress, int count, int timeout) {
        short delay = getDelayInternal(inetAddress, count, timeout);
        if (mOnGetDelayListener != null)
            mOnGetDelayListener.onGetDelay(delay);
        return delay;
    }


    @Override
    public void setOnDelayListener(IOnGetDelayListener listener) {
        mOnGetDelayListener = listener;
    }

    /**
     * 获取这一次测速的结果
     *
     * @return 返回这一次测速的结果
     */
    public abstract short getDelayInternal(InetAddress inetAddress, int count, int timeout);
}
