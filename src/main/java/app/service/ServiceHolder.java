/*
 * The app's push service, which push intents are parsed for (IntentMessageTask); a transmitted
 * message handed back to it is shown as a notification.
 */
package app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.model.TransmitMessage;
import app.util.CommonUtils;

public class ServiceHolder extends Service {
    private static final String CHANNEL = "push_transmit";

    public void handleMessage(TransmitMessage message) {
        NotificationManager nm = getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(message.notifyId, new Notification.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.title)
                .setContentText(message.content)
                .build());
    }

    /** A push intent the push system starts this service with is parsed as the push SDK does. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonUtils.parseIntent(this, intent, this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
