package com.tencent.gcloud.gpm.apm;

/** An APM helper told when the app goes to the foreground or the background. */
public interface ActivityStatusChangedInterface {
    void onActivityStatusChanged(boolean foreground);
}
