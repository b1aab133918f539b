/*
 * Receives the promotion-query response from the payment SDK and sends the raw info string back to
 * the waiting Flutter call.
 */
package app.payment;

import com.centauri.oversea.api.request.ICTIPromotionCallback;

import io.flutter.plugin.common.MethodChannel;

public final class PromotionInfoCallback implements ICTIPromotionCallback {
    public final CentauriPaymentPlugin state;
    public final MethodChannel.Result result;

    public PromotionInfoCallback(CentauriPaymentPlugin centauriPaymentPlugin, MethodChannel.Result result) {
        this.state = centauriPaymentPlugin;
        this.result = result;
    }

    @Override
    public final void onPromotionInfoResp(String info) {
        unnamed.LogAndStringUtil.logInfo("queryPromotions callback: ", info, "Modi/CentauriPayment");
        // ReplyRunnable kind 1 gives the same code 0 plus message reply as the product query.
        this.state.handler.post(new ReplyRunnable(info, 1, this.result));
    }
}
