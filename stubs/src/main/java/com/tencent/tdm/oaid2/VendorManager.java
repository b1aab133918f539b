// Stand-in for the TDM SDK's vendor OAID reader (phone vendors' id services).
package com.tencent.tdm.oaid2;

import android.content.Context;
import android.provider.Settings;

/** Answers at once from the device's "oaid" setting; unsupported when the device has none. */
public final class VendorManager {
    public void getVendorInfo(Context context, IVendorCallback callback) {
        String oaid = Settings.Secure.getString(context.getContentResolver(), "oaid");
        callback.onResult(oaid != null, "", oaid == null ? "" : oaid);
    }
}
