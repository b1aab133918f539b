// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.newnetwork.service): the network detection service.
package com.centauri.oversea.newnetwork.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/** Stops once its detection run reports on handler (5: tasks ran, 3: nothing to do or failed). */
public class CTINetDetectService extends Service {
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
