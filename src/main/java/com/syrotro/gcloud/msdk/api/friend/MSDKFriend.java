/*
 * MSDK friend API facade: share to the channel's timeline or send to a friend. Without the channel's
 * app it throws; else the request goes, with its JSON, to the channel's friend module through
 * MSDKPluginFriend (pelronix.friend.<Channel>Friend), which sends it on the main thread.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;

import org.json.JSONException;

public final class MSDKFriend {
    static final int SHARE = 102, SEND_MESSAGE = 103;

    private MSDKFriend() {}

    public static void share(MSDKFriendReqInfo reqInfo, String channel) {
        send(reqInfo, channel, SHARE);
    }

    public static void sendMessage(MSDKFriendReqInfo reqInfo, String channel) {
        send(reqInfo, channel, SEND_MESSAGE);
    }

    private static void send(MSDKFriendReqInfo reqInfo, String channel, int method) {
        if (!MSDKCore.isInstalled(MSDKCore.channelPackage(channel))) {
            throw new IllegalStateException(channel + " app is not installed");
        }
        String seqId = IT.createSequenceId();
        try {
            if (method == SHARE) MSDKPluginFriend.share(channel, reqInfo.toJSONString(), seqId, method);
            else MSDKPluginFriend.sendMessage(channel, reqInfo.toJSONString(), seqId, method);
        } catch (ReflectiveOperationException | JSONException | ClassCastException e) {
            throw new IllegalStateException("no friend module for channel " + channel, e);
        }
    }
}
