package com.tencent.gcloud.gpm.stepevent;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Step events in posting order; bounded, the oldest is dropped when full. */
public class StepInfoQueue {
    static final int MAX = 512;
    private final ConcurrentLinkedQueue<StepInfo> mQueue = new ConcurrentLinkedQueue<StepInfo>();

    public void produceStepEvent(StepInfo info) {
        if (mQueue.size() >= MAX) mQueue.poll();
        mQueue.offer(info);
    }

    public StepInfo consumeStepEvent() {
        return mQueue.poll();
    }
}
