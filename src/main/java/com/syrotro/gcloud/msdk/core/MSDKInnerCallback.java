/* An SDK-internal callback: a result value (onNotify) or an error result (onResult), for one call. */
package com.syrotro.gcloud.msdk.core;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;

public abstract class MSDKInnerCallback<T> {
    private final String invokeSeqId = IT.createSequenceId();

    public abstract void onNotify(T value);

    public abstract void onResult(MSDKRet ret);

    public String getInvokeSeqId() {
        return invokeSeqId;
    }
}
