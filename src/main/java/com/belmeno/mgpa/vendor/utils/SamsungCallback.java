/*
 * Receives Samsung temperature and setting-result callbacks and forwards them to the holder
 * bridge's listener or to the debug log.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

public final class SamsungCallback {

    public final SamsungVendorBridge holder;

    public SamsungCallback(SamsungVendorBridge holder) {
        this.holder = holder;
    }

    /**
     * samsung广调产品实现，系统温度事件回调接口
     *
     * @param temperature_level 温度级别
     */
    public final void systemCallBack(int temperature_level) {
        // The integer level is passed on as its decimal string, e.g. level 3 is reported as "3"
        // under TEMPERATURE_LEVEL.
        holder.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(temperature_level));
    }

    /**
     * samsung广调产品实现，设置结果回调接口
     *
     * @param dataid  执行结果下发data_id id
     * @param dataval 执行结果下发data_val val
     */
    public final void resultCallBack(int dataid, int dataval) {
        LogUtil.debug("samsung callback data id: " + dataid + " , result: " + dataval);
    }

}
