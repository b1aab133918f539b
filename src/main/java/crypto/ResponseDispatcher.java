/*
 * Hands pay responses from the H5 page (its finish, or events over the web-process binder) to the
 * pay callback the payment SDK registered for the running pay.
 */
package crypto;

import com.centauri.oversea.api.ICTICallBack;
import com.centauri.oversea.business.pay.CTIResponse;

import android.util.Log;

public final class ResponseDispatcher {
    public static final ResponseDispatcher INSTANCE = new ResponseDispatcher();

    /** Set by the payment SDK while a pay runs. */
    public volatile ICTICallBack callback;

    public void deliver(int what, CTIResponse response) {
        ICTICallBack cb = callback;
        if (cb == null) {
            Log.w("CTIResponse", "no pay callback for " + what + ", code " + response.getResultCode());
            return;
        }
        cb.CentauriPayCallBack(response);
    }
}
