// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api): the older pay result callback.
package com.centauri.oversea.api;

import com.centauri.oversea.business.pay.CTIResponse;

public interface ICTICallBack {
    void CentauriPayCallBack(CTIResponse response);

    void CentauriPayNeedLogin();
}
