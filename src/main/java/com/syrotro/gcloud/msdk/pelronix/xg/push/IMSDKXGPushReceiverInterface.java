/* Receives the XG push callbacks MSDKXGPushReceiver forwards (the MSDK push plugin sets it). */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public interface IMSDKXGPushReceiverInterface {
    void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

    void onUnregisterResult(Context context, int errorCode);

    void onSetTagResult(Context context, int errorCode, String operateName);

    void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    void onDeleteTagResult(Context context, int errorCode, String operateName);

    void onSetAccountResult(Context context, int errorCode, String operateName);

    void onDeleteAccountResult(Context context, int errorCode, String operateName);

    void onSetAttributeResult(Context context, int errorCode, String operateName);

    void onDeleteAttributeResult(Context context, int errorCode, String operateName);

    void onTextMessage(Context context, XGPushTextMessage message);

    void onNotificationClickedResult(Context context, XGPushClickedResult clickedResult);

    void onNotificationShowedResult(Context context, XGPushShowedResult showedResult);
}
