/* Handler of the TBS log on the worker thread: message 500 flushes CommonUtils2's logger. */
package com.tencent.smtt.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.keyset.KeysetWrapper;
import app.util.CommonUtils2;

public final class u_2 extends Handler {
    public u_2(Looper looper, int kind, boolean async) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        KeysetWrapper logger = CommonUtils2.INSTANCE.getLogger();
        if (msg.what == 500 && logger != null) {
            logger.flushLog();
        }
    }
}
