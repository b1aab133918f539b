package com.tencent.gcloud.gpm.stepevent;

import android.content.Context;

import com.tencent.gcloud.gpm.portal.SessionState;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;

/** Front of the step-event sender: queues each event and wakes the StepEventProcessor thread. */
public class StepEventPortal {
    private final StepInfoQueue mQueue = new StepInfoQueue();
    private final Semaphore mSemaphore = new Semaphore(0);
    private final Map<String, Long> mLastStepTime = new HashMap<String, Long>();
    private final Random mRandom = new Random();

    public StepEventPortal(Context context, SessionState sessionState) {
        new StepEventProcessor(mQueue, mSemaphore, context, sessionState).startProcess();
    }

    /** Later events of this category carry the universal session id as their linked id. */
    public void linkSession(String eventCategory) {
        StepInfo info = new StepInfo();
        info.eventCategory = eventCategory;
        info.isLinked = true;
        push(info);
    }

    /** stepSpanTime is the time since the previous step of the same category (0 for the first). */
    public synchronized void postStepEvent(String eventCategory, int stepId, int stepStatus, int stepCode, String stepMsg, String extDefinedKey) {
        StepInfo info = new StepInfo();
        info.eventCategory = eventCategory;
        info.stepId = stepId;
        info.stepStatus = stepStatus;
        info.stepCode = stepCode;
        info.stepMsg = stepMsg;
        info.extDefinedKey = extDefinedKey;
        info.stepTime = System.currentTimeMillis();
        Long last = mLastStepTime.put(eventCategory, info.stepTime);
        info.stepSpanTime = last == null ? 0 : info.stepTime - last;
        info.stepRandom = mRandom.nextInt();
        push(info);
    }

    private void push(StepInfo info) {
        mQueue.produceStepEvent(info);
        mSemaphore.release();
    }
}
