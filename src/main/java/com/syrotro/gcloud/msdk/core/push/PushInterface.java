/* A push plugin (pelronix.push.<Platform>Push), built by MSDKPluginPush. */
package com.syrotro.gcloud.msdk.core.push;

import com.syrotro.gcloud.msdk.api.push.MSDKLocalNotification;

public interface PushInterface {
    void registerPush(String account, String seqID);

    void unregisterPush(String seqID);

    void setTag(String tag, String seqID);

    void deleteTag(String tag, String seqID);

    void setAccount(String account, String seqID);

    void deleteAccount(String account, String seqID);

    void addLocalNotification(MSDKLocalNotification notification, String seqID);

    void clearLocalNotifications(String seqID);
}
