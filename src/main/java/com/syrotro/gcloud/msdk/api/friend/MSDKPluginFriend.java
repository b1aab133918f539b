/*
 * Forwards friend and share requests for a named channel to a plugin loaded by reflection and
 * cached per channel in friendPlugins. The request calls (addFriend, sendMessage, share and
 * queryFriends) parse any JSON on the calling thread, resolve the plugin, then post the plugin
 * call to the main thread and return nothing. isBackendSupported and needOpenid2Uid instead run on
 * the caller's thread and return the plugin's answer directly.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.core.friend.IFriend;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import util.StringUtils;

import org.json.JSONException;

public class MSDKPluginFriend {

    /**
     * Keyed by channel only. An entry is stored after construction and the cast to IFriend
     * succeed.
     */
    private static HashMap<String, IFriend> friendPlugins = new HashMap<String, IFriend>();


    public static void addFriend(String channel, String reqInfo, final String seqId, final int reqCode) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        // Parsing first means that malformed reqInfo throws JSONException before any plugin is
        // loaded or any work is posted.
        final MSDKFriendReqInfo msdkReqInfo = new MSDKFriendReqInfo(reqInfo);
        // seqId fills the gameChannel slot here, so when this is the first call for a channel, the
        // plugin is constructed with the sequence id. queryFriends, sendMessage and share do the
        // same, while the two query methods pass their own gameChannel.
        final IFriend mAddFriend = (IFriend) getFriendInstance(channel, seqId);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mAddFriend.addFriend(msdkReqInfo, seqId, reqCode);
            }
        });
    }

    /**
     * Returns the cached plugin, or builds com.syrotro.gcloud.msdk.pelronix.friend plus channel plus
     * Friend through its public String constructor, so channel Foo gives FooFriend in that
     * package. Only the first call for each channel decides the constructor argument.
     */
    private static synchronized Object getFriendInstance(String channel, String gameChannel) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        IFriend friendInterface = friendPlugins.get(channel);
        if (friendInterface == null) {
            friendInterface = (IFriend)newInstance(StringUtils.concat("com.syrotro.gcloud.msdk.pelronix.friend.", channel, "Friend"), gameChannel);
            friendPlugins.put(channel, friendInterface);
            return friendInterface;
        } else {
            return friendInterface;
        }
    }

    public static boolean isBackendSupported(String channel, int platform, int featureID, String gameChannel) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        IFriend mFriendInstance = (IFriend) getFriendInstance(channel, gameChannel);
        // Answered on the caller's thread. gameChannel is passed again here because the cached
        // instance may have been built with a different value.
        return mFriendInstance.isBackendSupported(platform, featureID, gameChannel);
    }

    public static  boolean needOpenid2Uid(String channel, int type, String reqInfo, String gameChannel) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        MSDKFriendReqInfo msdkReqInfo = new MSDKFriendReqInfo(reqInfo);
        IFriend mFriendInstance = (IFriend) getFriendInstance(channel, gameChannel);
        return mFriendInstance.needOpenid2Uid(type, msdkReqInfo, gameChannel);
    }

    private static Object newInstance(String channel, String gameChannel) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return Class.forName(channel).getConstructor(String.class).newInstance(gameChannel);
    }

    public static void queryFriends(String channel, final String subChannel, final int page, final int count, final boolean isInGame, final String seqId, final String extra) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final IFriend mAddFriend = (IFriend) getFriendInstance(channel, seqId);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // page, count and isInGame pass through unchanged, and this class never checks
                // their range.
                mAddFriend.queryFriends(subChannel, page, count, isInGame, seqId, extra);
            }
        });
    }

    public static void sendMessage(String channel, String reqInfo, final String seqId, final int reqCode) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        final MSDKFriendReqInfo msdkReqInfo = new MSDKFriendReqInfo(reqInfo);
        final IFriend mAddFriend = (IFriend) getFriendInstance(channel, seqId);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mAddFriend.sendMessage(msdkReqInfo, seqId, reqCode);
            }
        });
    }

    public static void share(String channel, String reqInfo, final String seqId, final int reqCode) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        final MSDKFriendReqInfo msdkReqInfo = new MSDKFriendReqInfo(reqInfo);
        final IFriend mAddFriend = (IFriend) getFriendInstance(channel, seqId);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mAddFriend.share(msdkReqInfo, seqId, reqCode);
            }
        });
    }

}
