/* The TBS worker thread: one started HandlerThread for the process (e()). */
package com.tencent.smtt.sdk;

import android.os.HandlerThread;

public final class x_2 extends HandlerThread {
    private static x_2 instance;

    private x_2() {
        super("TbsHandlerThread");
    }

    public static synchronized x_2 e() {
        if (instance == null) {
            instance = new x_2();
            instance.start();
        }
        return instance;
    }
}
