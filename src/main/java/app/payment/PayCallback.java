/*
 * Turns the payment SDK's purchase outcome or login request into a single reply to the pending
 * Flutter call. Both callbacks first cancel the plugin's timeoutTask. They then check and set
 * payPending on the shared CentauriPaymentPlugin, so only one path ever answers the result.
 */
package app.payment;

import android.os.Handler;
import android.util.Log;

import com.centauri.oversea.api.ICTICallBack;
import com.centauri.oversea.business.pay.CTIResponse;

import app.login.NeedLoginRunnable;

import io.flutter.plugin.common.MethodChannel;

import app.results.PayResultRunnable;

public final class PayCallback implements ICTICallBack {
    public final CentauriPaymentPlugin state;
    public final MethodChannel.Result result;

    public PayCallback(CentauriPaymentPlugin centauriPaymentPlugin, MethodChannel.Result result) {
        this.state = centauriPaymentPlugin;
        this.result = result;
    }

    @Override
    public final void CentauriPayCallBack(CTIResponse response) {
        CentauriPaymentPlugin centauriPaymentPlugin = this.state;
        Handler handler = centauriPaymentPlugin.handler;
        // Cancels the pending timeout before the flag check, so it cannot fire after the SDK has
        // responded.
        handler.removeCallbacks(centauriPaymentPlugin.timeoutTask);
        // Acts as an already-answered flag. The first callback that sees false claims the reply,
        // and any later callback or repeat does nothing.
        if (!centauriPaymentPlugin.payPending) {
            centauriPaymentPlugin.payPending = true;
            centauriPaymentPlugin.pendingResult = null;
            // A null response becomes code -1 with empty message and extra, and the null response
            // object is still forwarded.
            int code = response != null ? response.getResultCode() : -1;
            String resultMsg = response != null ? response.getResultMsg() : null;
            String extra = response != null ? response.getExtra() : null;
            if (extra == null) {
                extra = "";
            }
            String str = resultMsg;
            if (str == null) {
                str = "";
            }
            Log.i("Modi/CentauriPayment", "pay callback: code=" + code + " msg=" + str);
            // The reply is posted to the handler so the Flutter result is answered on the
            // handler's thread rather than the SDK's.
            handler.post(new PayResultRunnable(this.result, code, str, extra, response));
        }
    }

    @Override
    public final void CentauriPayNeedLogin() {
        CentauriPaymentPlugin centauriPaymentPlugin = this.state;
        Handler handler = centauriPaymentPlugin.handler;
        handler.removeCallbacks(centauriPaymentPlugin.timeoutTask);
        // Uses the same claim-once rule as CentauriPayCallBack, so a login request after a pay
        // result is ignored, and the reverse too.
        if (!centauriPaymentPlugin.payPending) {
            centauriPaymentPlugin.payPending = true;
            centauriPaymentPlugin.pendingResult = null;
            Log.w("Modi/CentauriPayment", "pay: CentauriPayNeedLogin triggered");
            handler.post(new NeedLoginRunnable(this.result, 2));
        }
    }
}
