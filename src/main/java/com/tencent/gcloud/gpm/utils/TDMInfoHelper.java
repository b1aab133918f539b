package com.tencent.gcloud.gpm.utils;

import com.tencent.tdm.TDataMaster;

/** Device ids as the TDM SDK reports them; a field stays empty when TDM has no value. */
public class TDMInfoHelper {
    public String mAndroidId;
    public String mDeviceId;
    public String mMacAddr;
    public long mTotalSpace;
    public String mQIMEI;

    public TDMInfoHelper() {
        TDataMaster tdm = TDataMaster.getInstance();
        mAndroidId = tdm.getStringDeviceInfo("AndroidID").value;
        mDeviceId = tdm.getStringDeviceInfo("DeviceID").value;
        mMacAddr = tdm.getStringDeviceInfo("MacAddr").value;
        mQIMEI = tdm.getStringDeviceInfo("QIMEI").value;
        try {
            mTotalSpace = Long.parseLong(tdm.getStringDeviceInfo("TotalSpace").value);
        } catch (NumberFormatException e) {
            mTotalSpace = 0;
        }
    }
}
