// Stand-in for MSDK's WeChat friend channel module: shares to the timeline and sends to a chat through the WeChat
// OpenSDK (SendMessageToWX with the link, title, description and thumb).
package com.syrotro.gcloud.msdk.pelronix.friend;

import android.util.Log;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.core.friend.IFriend;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class WeChatFriend implements IFriend {
    private static final String TAG = "WeChatFriend";

    public WeChatFriend(String gameChannel) {}

    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seqId, int reqCode) {
        send(reqInfo, seqId, SendMessageToWX.Req.WXSceneTimeline);
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seqId, int reqCode) {
        send(reqInfo, seqId, SendMessageToWX.Req.WXSceneSession);
    }

    private static void send(MSDKFriendReqInfo reqInfo, String seqId, int scene) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = reqInfo.link;
        WXMediaMessage message = new WXMediaMessage();
        message.title = reqInfo.title;
        message.description = reqInfo.desc;
        message.mediaObject = page;
        message.thumbData = thumb(reqInfo.thumbPath);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = seqId;
        req.message = message;
        req.scene = scene;
        if (!WXAPIFactory.createWXAPI(MSDKCore.context(), MSDKTools.getConfig("WECHAT_APP_ID", ""), false).sendReq(req)) {
            Log.w(TAG, "WeChat did not take request " + seqId);
        }
    }

    /** A local thumb file's bytes; a remote thumb is not sent. */
    private static byte[] thumb(String path) {
        try {
            return path != null && new File(path).isFile() ? Files.readAllBytes(new File(path).toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqId, int reqCode) {
        Log.w(TAG, "no add friend on WeChat");
    }

    @Override
    public boolean isBackendSupported(int platform, int featureID, String gameChannel) {
        return false;
    }

    @Override
    public boolean needOpenid2Uid(int type, MSDKFriendReqInfo reqInfo, String gameChannel) {
        return false;
    }

    @Override
    public void queryFriends(String subChannel, int page, int count, boolean isInGame, String seqId, String extra) {
        Log.w(TAG, "no friend list here");
    }
}
