package com.tencent.gcloud.gpm.stepevent;

/** One step event waiting in the queue; isLinked marks a "link this category" request instead. */
public class StepInfo {
    public String eventCategory;
    public int stepId, stepStatus, stepCode, networkType, stepRandom;
    public String stepMsg, extDefinedKey, sessionId, uniqueSessionId, linkedSessionId = "";
    public long stepTime, stepSpanTime;
    public boolean isLinked;
}
