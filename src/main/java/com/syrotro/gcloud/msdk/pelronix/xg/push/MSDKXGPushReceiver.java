/*
 * Receives the XG push SDK's callbacks by extending XGPushBaseReceiver and forwards each one to a
 * single statically registered IMSDKXGPushReceiverInterface. When none is registered, the
 * callback's arguments are stored in MSDKXGPushMsgCache instead, tagged with the enum constant of
 * the same name as the method, because the cache finds the method to replay by that name.
 * Registering an interface later replays the cache in arrival order and then empties it. Passing
 * null unregisters, and callbacks go to the cache again.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MSDKXGPushReceiver extends XGPushBaseReceiver
{
    
    /**
     * Static, so it is shared by every receiver instance the system creates; null means callbacks
     * are cached.
     */
    private static IMSDKXGPushReceiverInterface msdkXGPushReceiverInterface;
    
    public static void setIMSDKXGPushReceiverInterface(IMSDKXGPushReceiverInterface receiver)
    {
        // Set before the replay, so new callbacks that read it take the direct path instead of
        // adding to the cache being drained.
        msdkXGPushReceiverInterface = receiver;
        if (receiver != null)
        { // 如果有注册，则首先处理已缓存的推送内容
            // Skipped for null, so unregistering leaves any cached messages in place for the next
            // registration.
            MSDKXGPushMsgCache.execute(receiver);
        }
    }
    
    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String operateName)
    {
        if (msdkXGPushReceiverInterface != null)
        {
            msdkXGPushReceiverInterface.onDeleteAccountResult(context, errorCode, operateName);
        }
        else
        {
            // The argument order here must match the interface method's parameters, because
            // execute passes the stored list positionally; errorCode is stored boxed as an
            // Integer.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteAccountResult,
                    context,
                    errorCode,
                    operateName));
        }
    }
    
    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String operateName)
    {
        if (msdkXGPushReceiverInterface != null)
        {
            msdkXGPushReceiverInterface.onDeleteAttributeResult(context, errorCode, operateName);
        }
        else
        {
            // Same shape as the other account, tag and attribute results: context, errorCode and
            // operateName, three values matching the enum count.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteAttributeResult,
                    context,
                    errorCode,
                    operateName));
        }
    }
    
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String operateName)
    {
        if (msdkXGPushReceiverInterface != null)
        {
            msdkXGPushReceiverInterface.onDeleteTagResult(context, errorCode, operateName);
        }
        else
        {
            // The enum constant must share the method's name exactly, since replay looks the
            // method up by that name.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteTagResult,
                    context,
                    errorCode,
                    operateName));
        }
    }
    
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult clickedResult)
    {
        if (msdkXGPushReceiverInterface != null)
        {
            msdkXGPushReceiverInterface.onNotificationClickedResult(context, clickedResult);
        }
        else
        {
            // Two values, matching the count of 2 given for onNotificationClickedResult in the
            // enum.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onNotificationClickedResult,
                    context,
                    clickedResult));
        }
    }
    
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult showedResult)
    {
        if (msdkXGPushReceiverInterface != null)
        {
            msdkXGPushReceiverInterface.onNotificationShowedResult(context, showedResult);
        }
        else
        {
            // The showed-result object is kept by reference until a receiver is registered or the
            // cache is cleared.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onNotificationShowedResult,
                    context,
                    showedResult));
        }
    }
    
    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data, String operateName)
    {
        if (msdkXGPushReceiverInterface != null)
        {
            msdkXGPushReceiverInterface.onQueryTagsResult(context, errorCode, data, operateName);
        }
        else
        {
            // The only callback with four values and the only one with a data string, stored in
            // the order context, errorCode, data, operateName.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onQueryTagsResult,
                    context,
                    errorCode,
                    data,
                    operateName));
        }
    }
    
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult)
    {
        if (msdkXGPushReceiverInterface != null)
        {
            msdkXGPushReceiverInterface.onRegisterResult(context, errorCode, registerResult);
        }
        else
        {
            // A registration that completes before any interface is set waits here; it is
            // delivered when setIMSDKXGPushReceiverInterface is called with a non-null receiver.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onRegisterResult,
                    context,
                    errorCode,
                    registerResult));
        }
    }
    
    @Override
    public void onSetAccountResult(Context context, int errorCode, String operateName)
    {
        if (msdkXGPushReceiverInterface != null)
        {
            msdkXGPushReceiverInterface.onSetAccountResult(context, errorCode, operateName);
        }
        else
        {
            // If the interface is set while this call is running, this result may still be cached
            // and then wait for a later registration to replay it.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetAccountResult,
                    context,
                    errorCode,
                    operateName));
        }
    }
    
    @Override
    public void onSetAttributeResult(Context context, int errorCode, String operateName)
    {
        if (msdkXGPushReceiverInterface != null)
        {
            msdkXGPushReceiverInterface.onSetAttributeResult(context, errorCode, operateName);
        }
        else
        {
            // Cached with three values; a mismatch between these values and the interface method's
            // parameters makes replay skip the message.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetAttributeResult,
                    context,
                    errorCode,
                    operateName));
        }
    }
    
    @Override
    public void onSetTagResult(Context context, int errorCode, String operateName)
    {
        if (msdkXGPushReceiverInterface != null)
        {
            msdkXGPushReceiverInterface.onSetTagResult(context, errorCode, operateName);
        }
        else
        {
            // Each tag result is cached separately, so several results before registration are
            // replayed one by one in the order they arrived.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetTagResult,
                    context,
                    errorCode,
                    operateName));
        }
    }
    
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message)
    {
        if (msdkXGPushReceiverInterface != null)
        {
            msdkXGPushReceiverInterface.onTextMessage(context, message);
        }
        else
        {
            // Text messages are cached like every other callback; there is no limit on how many
            // wait in the list.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onTextMessage,
                    context,
                    message));
        }
    }
    
    @Override
    public void onUnregisterResult(Context context, int errorCode)
    {
        if (msdkXGPushReceiverInterface != null)
        {
            msdkXGPushReceiverInterface.onUnregisterResult(context, errorCode);
        }
        else
        {
            // The only result callback with just two values, context and errorCode, matching the
            // enum count of 2.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onUnregisterResult,
                    context,
                    errorCode));
        }
    }
    
}
