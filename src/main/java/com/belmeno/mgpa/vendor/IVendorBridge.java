/*
 * One vendor channel in the chain VendorBridgeManager checks, and the log/device tools the
 * SDK lends the vendor code.
 */
package com.belmeno.mgpa.vendor;

import java.util.HashMap;

public interface IVendorBridge {
    interface LogTool {
        void error(String s);

        void debug(String s);

        boolean isDebugMode();

        void print(String s);
    }

    interface OSTool {
        String getBrand();

        String getManufacturer();
    }

    void setSuccessor(IVendorBridge successor);

    IVendorBridge getSuccessor();

    boolean isSSPAvailable();

    void checkVendorServer();

    void checkSuccessor();

    VendorBridgeType getBridgeType();

    VendorErrCode isAvailable();

    void updateGameInfo(int key, String value);

    void updateGameInfo(String param);

    void updateGameInfoToSSP(int key, String value);

    void updateGameInfoToSSP(HashMap<Integer, String> gameInfoMap);

    void updateGameInfo(HashMap<Integer, String> gameInfoMap);

    String getSystemData(VendorKey key, String param);

    String getSSPHardwareData();
}
