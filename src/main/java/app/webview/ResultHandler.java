/*
 * Handles the messages that the binder stub posts and passes each event on to the response
 * dispatcher.
 */
package app.webview;

import android.os.Handler;
import android.os.Message;

import com.centauri.oversea.business.pay.CTIResponse;

import crypto.CryptoUtil;

public final class ResultHandler extends Handler {

    @Override
    public final void dispatchMessage(Message msg) {
        // Overriding dispatchMessage bypasses handleMessage and any message callback. Only what 1
        // is acted on, and other messages are dropped.
        switch (msg.what) {
            case 1:
                // Forwards the event sent through the web interface as a CTIResponse.
                int type = msg.arg1;
                int retCode = msg.arg2;
                CryptoUtil.responseDispatcher.deliver(type, new CTIResponse(retCode, "",
                        (String) msg.obj));
                break;
        }
    }
}
