/*
 * Receives the payment SDK's init result and passes it back to the Flutter call through the
 * plugin's handler.
 */
package app.payment;

import android.util.Log;

import com.centauri.oversea.api.ICTIPayUpdateCallBack;

import io.flutter.plugin.common.MethodChannel;

public final class PayInitCallback implements ICTIPayUpdateCallBack {
    public final String packageName;
    public final CentauriPaymentPlugin state;
    public final MethodChannel.Result result;

    public PayInitCallback(String str, CentauriPaymentPlugin centauriPaymentPlugin, MethodChannel.Result result) {
        this.packageName = str;
        this.state = centauriPaymentPlugin;
        this.result = result;
    }

    @Override
    public final void onUpdate(int i, String str) {
        Log.i("Modi/CentauriPayment", "init callback: code=" + i + " msg=" + str + " packageName=" + this.packageName);
        // Code, message and package name go into the reply runnable, so the Flutter result is
        // answered on the handler's thread.
        this.state.handler.post(new app.callbacks.InitResultRunnable(this.result, i, str, this.packageName));
    }
}
