/*
 * Runs the three MsdkBridge calls in order: allow sensitive collection, update sensitive info,
 * grant permissions.
 */
package app.msdk;

/**
 * Re-enables sensitive info collection and permissions if no login finished since this
 * task was posted and privacy has been agreed.
 */
public final class RelaunchTask implements Runnable {
    public final int finishCountSnapshot;

    public RelaunchTask(int finishCountSnapshot) {
        this.finishCountSnapshot = finishCountSnapshot;
    }

    @Override
    public void run() {
        // finishCount is static and compared with the value captured at construction; a snapshot
        // of 2 against a current 3 means a login finished, so the task does nothing.
        if (this.finishCountSnapshot != MsdkLoginPlugin.statusFinishedCount || !MsdkLoginPlugin.privacyAgreed) {
            return;
        }
        String wechatLaunchExtInfo = MsdkLoginPlugin.wechatLaunchExtInfo;
        MsdkBridge.setSensitiveCollectAllowed(true);
        MsdkBridge.updateSensitiveInfo();
        MsdkBridge.grantPermissions();
    }
}
