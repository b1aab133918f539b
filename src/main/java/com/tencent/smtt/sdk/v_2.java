/*
 * TBS pre-init: j starts it once per process on a worker thread (g_2: extension hook, then i_2.p
 * tells the callback); i is true until the extension hook has run, i(ctx) asks whether it is due.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public final class v_2 {
    public static boolean i = true;
    private static boolean started;

    public static boolean i(Context context) {
        return i;
    }

    public static synchronized void j(Context context, h_2 callback) {
        if (started && callback == null) return;
        started = true;
        final g_2 init = new g_2(context.getApplicationContext() != null ? context.getApplicationContext() : context, callback);
        new Thread(init::a, "TbsPreInit").start();
    }
}
