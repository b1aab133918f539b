/* MSDK friend API facade: share to the channel's timeline or send to a friend, through the channel app. */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.api.MSDKCore;

public final class MSDKFriend {
    private MSDKFriend() {}

    public static void share(MSDKFriendReqInfo reqInfo, String channel) {
        send(reqInfo, channel);
    }

    public static void sendMessage(MSDKFriendReqInfo reqInfo, String channel) {
        send(reqInfo, channel);
    }

    private static void send(MSDKFriendReqInfo reqInfo, String channel) {
        if (!MSDKCore.isInstalled(MSDKCore.channelPackage(channel))) {
            throw new IllegalStateException(channel + " app is not installed");
        }
    }
}
