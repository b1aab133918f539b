/*
 * Runs as a Function0, reads the XID value through the TgpaBridge SDK instance and posts the
 * answer to the Flutter callback on the plugin's handler. Initialisation happens first, on every
 * call, and the reply is posted in every case, with null standing for a value that could not be
 * obtained.
 */
package app.msdk;

import android.content.Context;

import app.payment.ReplyRunnable;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class XidSupplier implements Function0 {
    public final Context context;
    public final boolean ready;
    public final MsdkLoginPlugin login;
    public final MethodChannel.Result callback;

    public XidSupplier(Context context, boolean ready, MsdkLoginPlugin login, MethodChannel.Result callback) {
        this.context = context;
        this.ready = ready;
        this.login = login;
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        Context context = this.context;
        boolean ready = this.ready;
        MsdkLoginPlugin login = this.login;
        MethodChannel.Result callback = this.callback;
        String wechatLaunchExtInfo = MsdkLoginPlugin.wechatLaunchExtInfo;
        TgpaBridge.init(context, ready);
        Object sdk = TgpaBridge.sdkInstance;
        String result = null;
        // When no SDK instance exists after init, result stays null and a null reply is still
        // posted.
        if (sdk == null) {
            TgpaBridge.log("xid ret=not-ready");
        } else {
            try {
                // Called by reflection with the key "XID" and an empty second argument.
                Object raw = sdk.getClass().getMethod("getDataFromTGPA", String.class, String.class).invoke(sdk, "XID", "");
                // A return that is not a String is treated as no value.
                result = raw instanceof String ? (String) raw : null;
                String summary;
                int length = result != null ? result.length() : 0;
                // Values of the usual id lengths are logged by length only.
                if (result == null || result.length() == 0) {
                    summary = "empty";
                } else if (length == 44 || length == 58 || length == 64) {
                    summary = "len=" + length;
                } else {
                    // Values of other lengths are logged in full; for example, a 64-character
                    // value logs "len=64" while a 10-character value appears as is.
                    summary = String.valueOf(result);
                }
                TgpaBridge.log("xid ret=" + summary);
            } catch (Throwable t) {
                TgpaBridge.log("xid ret=fail");
                // Any reflection or SDK failure resets result, so a partial value is never
                // returned.
                result = null;
            }
        }
        // Posting through the handler moves the reply off the thread running this function; the 2
        // is passed as is.
        login.handler.post(new ReplyRunnable(result, 2, callback));
        // The value itself goes out only through the posted reply.
        return Unit.INSTANCE;
    }
}
