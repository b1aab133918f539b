package com.tencent.gcloud.gpm.messageobserver;

import com.tencent.gcloud.gpm.utils.Platform;

/** Forwards each message to the engine callback named by the action, through the running platform. */
public class GeneralObserver implements IMessageObserver {
    private final String mActionName;
    private final boolean mRunOnPlatformUiThread;

    public GeneralObserver(String actionName, boolean runOnPlatformUiThread) {
        mActionName = actionName;
        mRunOnPlatformUiThread = runOnPlatformUiThread;
    }

    @Override
    public void onMessage(String msg) {
        Platform.get().sendMessage(new ObserverMessage(mActionName, msg, mRunOnPlatformUiThread));
    }
}
