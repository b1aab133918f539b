// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.business.pay): a pay result.
package com.centauri.oversea.business.pay;

public class CTIResponse {
    private final int resultCode;
    private final String resultMsg;
    private final String extra;

    public CTIResponse(int resultCode, String resultMsg, String extra) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.extra = extra;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getExtra() {
        return extra;
    }
}
