/*
 * The pay request an H5 page serves; sendResult hands the page's pay result to the payment
 * callback waiting for it.
 */
package app.jsbridge;

import com.centauri.oversea.business.pay.CTIResponse;

import crypto.ResponseDispatcher;

public class AppRequest {
    public void sendResult(int requestId, int code) {
        ResponseDispatcher.INSTANCE.deliver(requestId, new CTIResponse(code, "", ""));
    }
}
