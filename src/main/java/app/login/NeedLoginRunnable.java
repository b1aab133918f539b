/*
 * Posted reply to a Flutter call, chosen by kind: 2 tells a pay call that the payment SDK needs a
 * fresh login (NEED_LOGIN error); 3 answers the MSDK openId (getMsdkOpenId); 4 answers null.
 */
package app.login;

import io.flutter.plugin.common.MethodChannel;

public final class NeedLoginRunnable implements Runnable {
    private final MethodChannel.Result result;
    private final int kind;

    public NeedLoginRunnable(MethodChannel.Result result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            result.error("NEED_LOGIN", "payment requires login", null);
        } else if (kind == 3) {
            result.success(app.msdk.MsdkBridge.getLoginOpenId());
        } else {
            result.success(null);
        }
    }
}
