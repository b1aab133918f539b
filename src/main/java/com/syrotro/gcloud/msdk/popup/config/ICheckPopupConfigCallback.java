/* Result of checking that each popup's content is in place: all fine, or the configs that are not. */
package com.syrotro.gcloud.msdk.popup.config;

import java.util.ArrayList;

public interface ICheckPopupConfigCallback {
    void onSucc();

    void onFail(ArrayList<MSDKPopupConfig> illegalConfigs);
}
