/*
 * Runs a background loop that sends queued step events through native code. A producer releases
 * the shared semaphore once per queued StepInfo. run waits on it and takes one event. A
 * linked-marker event only records its category and is never sent. Any other event gets network
 * type and session ids filled in and is passed field by field to GPMNativeHelper. startProcess
 * must be called to start the loop on its own thread.
 */
package com.tencent.gcloud.gpm.stepevent;

import android.content.Context;

import com.tencent.beacon.core.wup.d_2;
import com.tencent.gcloud.gpm.apm.NetworkUtil;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class StepEventProcessor implements Runnable {

    // tdm上报消息队列
    private StepInfoQueue mStepEventQueue;

    // 会话状态
    private SessionState mSessionState;

    /**
     * If this stays null, every event is sent with network type 0.
     */
    private Context mContext = null;

    // tdm 上报信号锁
    private Semaphore mProcessSemaphore;
    /**
     * Holds the categories seen in linked-marker events. Only the keys matter, since every stored
     * value is true. It is read and written only inside run.
     */
    private Map<String, Boolean> mLinkSessionMap = new HashMap<String, Boolean>();

    public StepEventProcessor(StepInfoQueue mStepEventQueue,
                              Semaphore mProcessSemaphore,
                              Context mContext, SessionState mSessionState) {
        this.mContext = mContext;
        this.mProcessSemaphore = mProcessSemaphore;
        this.mStepEventQueue = mStepEventQueue;
        this.mSessionState = mSessionState;
    }

    /**
     * Adds what the queue entry lacks: the network type from the current connection state, and the
     * session ids read from SessionState when the event is processed. A category already marked as
     * linked also gets the universal session id as its linked id.
     */
    private void fillStepEvent(StepInfo stepInfo, boolean isLinkedSession) {
        if (mContext != null) {
            stepInfo.networkType = (Integer) NetworkUtil.getNetworkState(mContext).getLeft();
        } else {
            stepInfo.networkType = 0;
        }

        stepInfo.sessionId = mSessionState.getSessionId();
        stepInfo.uniqueSessionId = mSessionState.getUniversalSessionId();

        if (isLinkedSession) {
            GPMLogger.i("Linked Session");
            stepInfo.linkedSessionId = mSessionState.getUniversalSessionId();
            stepInfo.isLinked = true;
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Blocks until a permit is released. An interrupt breaks the loop and ends the
                // thread, so any events still queued are never sent.
                mProcessSemaphore.acquire();
            } catch (InterruptedException e) {
                GPMLogger.e("Semaphone acquire failed");
                break;
            }

            // A null result is skipped and the loop waits for the next permit.
            StepInfo stepEvent = mStepEventQueue.consumeStepEvent();
            if (stepEvent != null) {
                if (stepEvent.isLinked) {
                    GPMLogger.i("Link session: " + stepEvent.eventCategory);
                    if (stepEvent.eventCategory != null && !mLinkSessionMap.containsKey(stepEvent.eventCategory)) {
                        mLinkSessionMap.put(stepEvent.eventCategory, true);
                    }
                    // Marker events only register their category, so later events of that category
                    // are sent as linked.
                    continue;
                } else {
                    fillStepEvent(stepEvent, mLinkSessionMap.containsKey(stepEvent.eventCategory));
                }

                // Exceptions from the native send are caught here, so one failing event does not
                // stop the loop.
                try {
                    GPMNativeHelper.packetAndSendByTDM(stepEvent.eventCategory,
                            stepEvent.stepId,  // stepId
                            stepEvent.stepStatus,    // 结果码
                            stepEvent.stepCode,   // extResCde
                            stepEvent.stepMsg,   // extRetMsg
                            stepEvent.networkType,    // 网络类型
                            stepEvent.stepTime, (int) stepEvent.stepSpanTime, stepEvent.stepRandom, stepEvent.sessionId, stepEvent.uniqueSessionId, stepEvent.linkedSessionId, stepEvent.extDefinedKey);
                } catch (Exception e) {
                    d_2.w(e, new StringBuilder("StepEvent error: "));
                }

            }
        }
    }


    public void  startProcess() {
        Thread processThread = new Thread(this);
        processThread.setName("APM-StepEvent Processing Thread");
        processThread.start();
    }
}
