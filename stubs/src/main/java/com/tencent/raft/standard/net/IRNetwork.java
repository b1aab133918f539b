/*
 * Stand-in for RAFT's network interface: the network status and the result of a request.
 */
package com.tencent.raft.standard.net;

public interface IRNetwork {
    enum NetworkStatus {
        UNKNOWN(-1), NONE(0), WIFI(1), MOBILE(2);
        public final int value;

        NetworkStatus(int value) { this.value = value; }
    }

    NetworkStatus getNetworkStatus();

    class ResultInfo {
        public final boolean success;
        public final int errorCode;
        public final String errorMessage;
        public final String filePath;

        public ResultInfo(boolean success, int errorCode, String errorMessage, String filePath) {
            this.success = success;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.filePath = filePath;
        }
    }
}
