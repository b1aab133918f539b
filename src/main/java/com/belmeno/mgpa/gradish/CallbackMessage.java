package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.constant.CallbackKey;

/** A message from the SDK to the game. */
public final class CallbackMessage {
    public final CallbackKey key;
    public final String value;

    public CallbackMessage(CallbackKey key, String value) {
        this.key = key;
        this.value = value;
    }
}
