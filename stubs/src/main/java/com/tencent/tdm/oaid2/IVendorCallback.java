// Stand-in for the TDM SDK's vendor OAID callback.
package com.tencent.tdm.oaid2;

public interface IVendorCallback {
    void onResult(boolean isSupported, String vaid, String oaid);
}
