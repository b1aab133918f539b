/*
 * TGPA start-up, run on its own thread by TgpaBridge.init: keeps the application context the TGPA
 * reports use, starts the SDK (MgpaSdk) as TgpaBridge.sdkInstance, then hands over any OpenID and
 * bind info queued before start-up.
 */
package startup;

import android.content.Context;

import app.msdk.TgpaBridge;

public final class TgpaInitTask implements Runnable {
    private final Context context;

    public TgpaInitTask(Context context, int kind) {
        this.context = context;
    }

    @Override
    public void run() {
        TgpaBridge.appContext = context;
        TgpaBridge.sdkInstance = com.belmeno.mgpa.MgpaSdk.init(context);
        TgpaBridge.log("init ctx=" + context.getPackageName());
        TgpaBridge.reportPending();
    }
}
