/* Stand-in for the Dolphin update engine's observer interface (GCloud Dolphin, not in the app). */
package com.belmeno.mgpa.bgdownload.strategy.dolphin.v1;

public interface DolphinObserver4TGPA {
    boolean onGetNewVersion(long remoteSize, long needDownloadSize, String fileInfo);

    void onProgress(int curVersionStage, long needDownloadSize, long downloadedSize);

    void onSuccess();

    void onError(long retCode);
}
