package com.tencent.smtt.sdk;

/** X5 value callback: receives one value (j_2 adapts platform ValueCallbacks to it). */
public interface e0_2 {
    void onReceiveValue(Object value);
}
