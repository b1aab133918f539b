/*
 * Stand-in for the CrashSight SDK's result poster: hands a background call's result to its
 * callback on the thread that runs it.
 */
package com.dravovik.crashsight.crashreport.crash;

import worker.ResultCallback;

public final class ResultDelivery implements Runnable {
    private final ResultCallback callback;
    private final Object result;

    public ResultDelivery(ResultCallback callback, Object result, int kind, boolean flag) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.onResult(result);
    }
}
