/*
 * Receives the payment SDK's reprovide result and hands the code and message to ReProvideRunnable
 * on the plugin's handler.
 */
package app.payment;

import android.util.Log;

import com.centauri.oversea.api.ICTIPayUpdateCallBack;

import app.tasks.ReProvideRunnable;

import io.flutter.plugin.common.MethodChannel;

public final class ReProvideCallback implements ICTIPayUpdateCallBack {
    public final CentauriPaymentPlugin state;
    public final MethodChannel.Result result;

    public ReProvideCallback(CentauriPaymentPlugin centauriPaymentPlugin, MethodChannel.Result result) {
        this.state = centauriPaymentPlugin;
        this.result = result;
    }

    @Override
    public final void onUpdate(int i, String str) {
        Log.i("Modi/CentauriPayment", "reProvide callback: code=" + i + " msg=" + str);
        // Kind 4 is passed through unchanged along with the code, result and message.
        this.state.handler.post(new ReProvideRunnable(i, 4, this.result, str));
    }
}
