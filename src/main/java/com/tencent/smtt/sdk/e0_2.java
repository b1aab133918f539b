package com.tencent.smtt.sdk;

/** X5 value callback: receives one value (j_2 adapts platform ValueCallbacks to it); raw, so it stands for any ValueCallback. */
@SuppressWarnings("rawtypes")
public interface e0_2 extends ValueCallback {
    void onReceiveValue(Object value);
}
