/* A channel friend/share plugin (pelronix.friend.<Channel>Friend), built by MSDKPluginFriend. */
package com.syrotro.gcloud.msdk.core.friend;

import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;

public interface IFriend {
    void addFriend(MSDKFriendReqInfo reqInfo, String seqId, int reqCode);

    boolean isBackendSupported(int platform, int featureID, String gameChannel);

    boolean needOpenid2Uid(int type, MSDKFriendReqInfo reqInfo, String gameChannel);

    void queryFriends(String subChannel, int page, int count, boolean isInGame, String seqId, String extra);

    void sendMessage(MSDKFriendReqInfo reqInfo, String seqId, int reqCode);

    void share(MSDKFriendReqInfo reqInfo, String seqId, int reqCode);
}
