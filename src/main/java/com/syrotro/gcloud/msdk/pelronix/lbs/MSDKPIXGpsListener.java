/* Result of a one-shot location request (MSDKPIXGpsHelper.requestLocationUpdates). */
package com.syrotro.gcloud.msdk.pelronix.lbs;

public interface MSDKPIXGpsListener {
    void onSuccess(String seqID, int ret, double longitude, double latitude);

    void onError(String seqID, int status);
}
