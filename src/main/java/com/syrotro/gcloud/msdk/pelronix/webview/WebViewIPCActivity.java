/*
 * An Activity that relays one IPC message from its launching Intent to the shared WebViewUtils
 * callback, then finishes at once. onCreate reads the message type, observer id and sequence id
 * into fields, plus the JSON payload, and passes them to handlerIPCMsg. Type 21 also clears the
 * shared WebViewUtils.isRunning flag.
 */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.base.WebViewCallback;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

/**
 * 用于处理WebView的IPC事件
 */
public class WebViewIPCActivity extends Activity {

    /** 消息类型 */
    private int msgType = 0;
    /** 观察者id */
    private int observerId = -1;
    /** 序列id */
    private String seqId = "";

    /**
     * 处理IPC消息
     * 
     * @param msgType IPC消息类型
     * @param ipcJsonMsg JSON格式消息内容
     */
    private void handlerIPCMsg(int msgType, String ipcJsonMsg){
    	MSDKLog.d("", "msgType = " + msgType + ", ipcJsonMsg = " + ipcJsonMsg);
    	
        WebViewCallback callback = WebViewUtils.callback;
        // If no callback is registered, the message is dropped without notice.
        if (null != callback){
            // A missing seq id extra gives null, which becomes an empty string; ipcJsonMsg is
            // passed on unchanged, even if null.
            callback.handlerIPCMsg(msgType, 
                                                observerId, ipcJsonMsg, null == seqId ? "" : seqId);
            
        }
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MSDKLog.d("", "onActivityResult invoked");
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MSDKLog.d("", "onCreate invoked");
        Intent intent = getIntent();
        if (intent == null) {
            MSDKLog.d("", "Intent to WebViewIpcActivity is null");
            finish();
            return;
        }

        // Missing extras fall back to type 0 and observer -1.
        msgType = intent.getIntExtra("ipc_webview_msg_type", 0);
        observerId = intent.getIntExtra("webview_key_observer_id", -1);
        seqId = intent.getStringExtra("webview_key_seq_id");
        String ipcJsonMsg = intent.getStringExtra("ipc_webview_msg");

        handlerIPCMsg(msgType, ipcJsonMsg);
        // The flag is cleared only after the callback returns, so for type 21 the callback still
        // sees it set.
        if (msgType == 21) {
            WebViewUtils.isRunning = false;
        }
        // Every path ends in finish, so each launch handles exactly one message.
        finish();
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		MSDKLog.d("", "onDestroy invoked");
	}
}
