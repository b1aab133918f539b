// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.business.h5): the service the H5 pay page's process binds to report events.
package com.centauri.oversea.business.h5;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import app.webview.ResultHandler;
import app.webview.WebInterfaceStub;

public class WebService extends Service {
    /** Turns events sent through the binder into pay responses. */
    public static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new ResultHandler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new WebInterfaceStub();
    }
}
