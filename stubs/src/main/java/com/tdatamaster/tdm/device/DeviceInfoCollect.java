// Stand-in for the TDM SDK's device-info collector switch.
package com.tdatamaster.tdm.device;

public final class DeviceInfoCollect {
    private static final DeviceInfoCollect INSTANCE = new DeviceInfoCollect();
    private volatile boolean qimeiOaid;

    public static DeviceInfoCollect GetInstance() {
        return INSTANCE;
    }

    public void EnableQIMEIOAID(boolean enable) {
        qimeiOaid = enable;
    }
}
