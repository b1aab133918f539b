/* Stand-in for the Centauri SDK's notify-finished callback. */
package com.centauri.oversea.newapi.response;

public interface NotifyCallback {
    void onFinish();
}
