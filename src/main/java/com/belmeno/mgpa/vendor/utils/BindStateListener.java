package com.belmeno.mgpa.vendor.utils;

/** Outcome of binding a vendor game service; a live connection counts as a bind success. */
public interface BindStateListener {
    void onBindSuccess();

    void onBindFailed();

    default void onConnected() {
        onBindSuccess();
    }

    default void onDisconnected() {
        onBindFailed();
    }
}
