// Stand-in for the TDM SDK's device-info collector switch.
package com.tdatamaster.tdm.device;

public final class DeviceInfoCollect {
    private static final DeviceInfoCollect INSTANCE = new DeviceInfoCollect();

    public static DeviceInfoCollect GetInstance() {
        return INSTANCE;
    }

    /** QIMEI-based OAID collection needs no switch in this stand-in: TDataMaster reads the OAID directly. */
    public void EnableQIMEIOAID(boolean enable) {}
}
