package com.belmeno.tgpatask.transceivertool.local;

import java.util.ArrayList;

/** Receives the results of TransceiverManager's detection API. */
public interface NetworkInfoCallback {
    void notifyBandwidth(String result);

    void notifyDelayInfo(ArrayList<NetworkInfo> result);
}
