package com.belmeno.mgpa.vendor;

/** Results of vendor channel checks; getStringCode is what id queries answer on failure. */
public enum VendorErrCode {
    SUCCESS(0), FAILED(-1), TGPA_BINDER_AUTH_FAILED(-101), TGPA_BINDER_NOT_SUPPORT(-102),
    XIAOMI_MOBILE_NOT_SUPPORT_SDK(-201), XIAOMI_MOBILE_GET_DEVICE_ID_NO_SUPPORT(-202),
    XIAOMI_MOBILE_GET_DEVICE_ID_EXCEPTION(-203), XIAOMI_MOBILE_GET_DEVICE_ID_PERMISSION_ERROR(-204),
    OPPO_MOBILE_NOT_SUPPORT_SDK(-301), SAMSUNG_GAME_SERVICE_HELPER_INIT_FAILED(-401),
    SAMSUNG_GAME_SERVICE_HELPER_INIT_EXCEPTION(-402), HUAWEI_GAMEKIT_NOT_SUPPORT(-501);

    private final int code;

    VendorErrCode(int code) {
        this.code = code;
    }

    public String getStringCode() {
        return String.valueOf(code);
    }
}
