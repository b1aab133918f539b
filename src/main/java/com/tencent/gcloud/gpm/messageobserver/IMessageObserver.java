package com.tencent.gcloud.gpm.messageobserver;

/** Receives text the SDK reports back to the game (log lines, scene and quality notices). */
public interface IMessageObserver {
    void onMessage(String msg);
}
