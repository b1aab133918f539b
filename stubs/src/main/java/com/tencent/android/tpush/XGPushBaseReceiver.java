// Stand-in for the TPNS/XG push SDK's receiver base (com.tencent.android.tpush.XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the SDK's broadcasts into the callbacks: the action (after the package-level prefix) names
 * the callback and the extras carry errorCode, operateName, data, content, title, customContent,
 * msgId, token and account.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PREFIX = "com.tencent.android.xg.vip.action.";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || !action.startsWith(ACTION_PREFIX)) return;
        int code = intent.getIntExtra("errorCode", 0);
        String op = intent.getStringExtra("operateName");
        switch (action.substring(ACTION_PREFIX.length())) {
            case "REGISTER_RESULT": onRegisterResult(context, code, new XGPushRegisterResult(intent)); break;
            case "UNREGISTER_RESULT": onUnregisterResult(context, code); break;
            case "SET_TAG_RESULT": onSetTagResult(context, code, op); break;
            case "QUERY_TAGS_RESULT": onQueryTagsResult(context, code, intent.getStringExtra("data"), op); break;
            case "DELETE_TAG_RESULT": onDeleteTagResult(context, code, op); break;
            case "SET_ACCOUNT_RESULT": onSetAccountResult(context, code, op); break;
            case "DELETE_ACCOUNT_RESULT": onDeleteAccountResult(context, code, op); break;
            case "SET_ATTRIBUTE_RESULT": onSetAttributeResult(context, code, op); break;
            case "DELETE_ATTRIBUTE_RESULT": onDeleteAttributeResult(context, code, op); break;
            case "PUSH_MESSAGE": onTextMessage(context, new XGPushTextMessage(intent)); break;
            case "NOTIFICATION_CLICKED": onNotificationClickedResult(context, new XGPushClickedResult(intent)); break;
            case "NOTIFICATION_SHOWED": onNotificationShowedResult(context, new XGPushShowedResult(intent)); break;
            default: break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String operateName);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String operateName);

    public abstract void onSetAccountResult(Context context, int errorCode, String operateName);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String operateName);

    public abstract void onSetAttributeResult(Context context, int errorCode, String operateName);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String operateName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult clickedResult);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult showedResult);
}
