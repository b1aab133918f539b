/*
 * Receives the product-query response from the payment SDK and sends the raw info string back to
 * the waiting Flutter call.
 */
package app.payment;

import com.centauri.oversea.api.request.ICTIProductInfoCallback;

import io.flutter.plugin.common.MethodChannel;

public final class ProductInfoCallback implements ICTIProductInfoCallback {
    public final CentauriPaymentPlugin state;
    public final MethodChannel.Result result;

    public ProductInfoCallback(CentauriPaymentPlugin centauriPaymentPlugin, MethodChannel.Result result) {
        this.state = centauriPaymentPlugin;
        this.result = result;
    }

    @Override
    public final void onProductInfoResp(String info) {
        unnamed.LogAndStringUtil.logInfo("queryProducts callback: ", info, "Modi/CentauriPayment");
        // ReplyRunnable kind 0 wraps the info as code 0 plus message and runs on the plugin's
        // handler.
        this.state.handler.post(new ReplyRunnable(info, 0, this.result));
    }
}
