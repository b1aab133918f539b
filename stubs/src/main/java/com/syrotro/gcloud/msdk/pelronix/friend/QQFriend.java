// Stand-in for MSDK's QQ friend channel module: shares to QZone and sends to a QQ friend through the QQ OpenSDK
// (com.tencent.tauth), which starts QQ with the share.
package com.syrotro.gcloud.msdk.pelronix.friend;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.core.friend.IFriend;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQFriend implements IFriend {
    private static final String TAG = "QQFriend";

    public QQFriend(String gameChannel) {}

    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seqId, int reqCode) {
        send(reqInfo, seqId, true);
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seqId, int reqCode) {
        send(reqInfo, seqId, false);
    }

    private static void send(MSDKFriendReqInfo reqInfo, final String seqId, boolean qzone) {
        Activity activity = MSDKPlatform.getActivityCur();
        Tencent tencent = Tencent.createInstance(MSDKTools.getConfig("QQ_APP_ID", "YOUR_QQ_APP_ID"), MSDKCore.context());
        if (activity == null || tencent == null) {
            Log.w(TAG, "QQ OpenSDK not ready for request " + seqId);
            return;
        }
        Bundle params = new Bundle();
        params.putString("title", reqInfo.title);
        params.putString("summary", reqInfo.desc);
        params.putString("targetUrl", reqInfo.link);
        params.putString("imageUrl", reqInfo.imagePath != null ? reqInfo.imagePath : reqInfo.thumbPath);
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Log.i(TAG, "QQ took request " + seqId);
            }

            @Override
            public void onError(UiError error) {
                Log.w(TAG, "QQ did not take request " + seqId + ": " + error.errorMessage);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "request " + seqId + " cancelled in QQ");
            }
        };
        if (qzone) tencent.shareToQzone(activity, params, listener);
        else tencent.shareToQQ(activity, params, listener);
    }

    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqId, int reqCode) {
        Log.w(TAG, "no add friend here");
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
