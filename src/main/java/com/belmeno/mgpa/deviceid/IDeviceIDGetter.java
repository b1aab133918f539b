/*
 * The optional device-id module's interfaces: its OAID callback and the log and OS tools it is
 * given (DeviceTokenManager proxies its own objects to these).
 */
package com.belmeno.mgpa.deviceid;

public interface IDeviceIDGetter {
    void onComplete(Object result, String oaid);

    interface LogTool {
        void debug(String s);

        void error(String s);

        void print(String s);
    }

    interface OSTool {
        String getBrand();

        String getManufacturer();
    }
}
