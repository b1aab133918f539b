/*
 * Delivers a prepared reply to a Flutter result when posted to a handler, with kind choosing the
 * reply format.
 */
package app.payment;

import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.k0_2;

import app.msdk.MsdkBridge;

public final class ReplyRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final String message;

    public ReplyRunnable(String str, int i, MethodChannel.Result result) {
        this.kind = i;
        this.result = result;
        this.message = str;
    }

    @Override
    public final void run() {
        // ProductInfoCallback posts kind 0 and PromotionInfoCallback posts kind 1. Both produce
        // the same reply: code 0 plus the message, with a null message sent as "".
        switch (this.kind) {
            case 0:
                MethodChannel.Result result2 = this.result;
                String str = this.message;
                result2.success(k0_2.f(new Pair("code", 0), new Pair("message", str == null ? "" : str)));
                return;
            case 1:
                MethodChannel.Result result3 = this.result;
                String str2 = this.message;
                result3.success(k0_2.f(new Pair("code", 0), new Pair("message", str2 == null ? "" : str2)));
                return;
            case 2:
                // Kind 2 forwards the message unchanged, so null stays null.
                this.result.success(this.message);
                return;
            default:
                MethodChannel.Result result4 = this.result;
                String str3 = this.message;
                try {
                    // Any other kind treats message as input to MsdkBridge.getEncodedUrl and
                    // replies with the encoded value.
                    result4.success(MsdkBridge.getEncodedUrl(str3));
                } catch (Throwable th) {
                    Log.e("CnMsdk", "getEncodeUrl failed: " + th.getMessage(), th);
                    String message2 = th.getMessage();
                    // Any Throwable is logged and reported as error "encode_url_failed". The
                    // message is the exception's own message, or a fixed fallback text when that
                    // is null.
                    result4.error("encode_url_failed", message2 != null ? message2 : "getEncodeUrl failed", null);
                    return;
                }
                return;
        }
    }
}
