package com.belmeno.mgpa.reflectinterface;

/** Results from the TGPA transceiver module, seen through its VmpCallback. */
public interface ITransceiverCallback {
    int notifySystemInfo(String info);
}
