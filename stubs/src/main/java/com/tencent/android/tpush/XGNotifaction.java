// Stand-in for the TPNS push SDK (com.tencent.android.tpush): an arrived notification message.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** A notification the SDK received; doNotify posts it to the status bar. */
public class XGNotifaction {
    private static final String CHANNEL = "tpns_default";
    private final Context context;
    private final int id;
    private final String title;
    private final String content;
    private final String customContent;

    public XGNotifaction(Context context, int id, String title, String content, String customContent) {
        this.context = context.getApplicationContext();
        this.id = id;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public void doNotify() {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(id, new Notification.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .build());
    }
}
