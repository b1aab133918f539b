/*
 * Main-thread Handler the game kit phone info is sent to.
 */
package com.tencent.smtt.sdk;

import android.os.Handler;
import android.os.Looper;

public class y_2 extends Handler {
    public y_2(Looper looper) {
        super(looper);
    }
}
