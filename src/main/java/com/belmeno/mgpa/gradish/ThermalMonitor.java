/*
 * Turns Android thermal status changes into three levels (0, 1, 2) and sends each new level both
 * as a vendor callback JSON and as a report. The static lastThermalState, which starts at -1,
 * suppresses repeats of the same level and an initial level of 0. Callbacks only arrive after
 * registerThermalListener has run with the thermal switch on and API level R or higher.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.belmeno.mgpa.toolkit.constant.CallbackKey;
import com.belmeno.mgpa.toolkit.constant.ReportKey;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ThermalMonitor {
    private static int lastThermalState = -1;
    public static void onThermalLevel(int sysLevel, int ourLevel) {
        reportThermalState(sysLevel, ourLevel);
    }

    private static void reportThermalState(int sysLevel, int ourLevel) {
        //同一等级的温度状态不进行上报
        if (lastThermalState == ourLevel) {
            LogUtil.debug("thermal state is same to last.");
            return;
        }
        //首次进入为正常状态，不需要上报
        if (lastThermalState == -1 && ourLevel == 0) {
            LogUtil.debug("thermal state first state is 0, no need to report!");
            return;
        }
        // Recorded before the messages are built, so if building or sending throws, the same level
        // is still treated as sent and is not retried.
        lastThermalState = ourLevel;
        try {
            JSONObject freqJson = new JSONObject();
            freqJson.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), String.valueOf(VendorKey.FREQUENCY_SIGNAL_HIGH_TEMP));
            freqJson.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(ourLevel));
            freqJson.put(VendorKey.TEMPERATURE_LEVEL.getKeyStr(), String.valueOf(sysLevel));
            // The callback carries the fixed high-temperature signal, the mapped level and the raw
            // system status as strings.
            CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, freqJson.toString()));

            HashMap<String, String> reportItem = new HashMap<>();
            // The report puts the mapped level under the FREQUENCY_SIGNAL key and the raw system
            // status under VENDOR_LEVEL.
            reportItem.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), String.valueOf(ourLevel));
            reportItem.put(ReportKey.VENDOR_LEVEL.getKey(), String.valueOf(sysLevel));
            ReportHelper.reportVendorLevel(reportItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册系统温度状态监听
     */
    public static void registerThermalListener() {
        if (!AppConfigManager.getInstance().funcSwitch.thermalMonitorEnabled) {
            LogUtil.debug("thermal state monitor func is not open.");
            return;
        }
        // only available for >=api30
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PowerManager powerManager = (PowerManager) AppUtil.getAppContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // Each call adds another listener, so repeated registration gives repeated
                // callbacks, and only the same-level check removes the duplicates.
                powerManager.addThermalStatusListener(new PowerManager.OnThermalStatusChangedListener() {
                    @Override
                    public void onThermalStatusChanged(int sysLevel) {
                        LogUtil.debug("system thermal status changed to: " + sysLevel);
                        // Mapping example: status 4 or 3 gives level 2, status 2 or 1 gives level
                        // 1, and status 0 gives level 0.
                        if (sysLevel >= 3) {
                            ThermalMonitor.onThermalLevel(sysLevel, 2);
                        } else if (sysLevel >= 1) {
                            ThermalMonitor.onThermalLevel(sysLevel, 1);
                        } else {
                            ThermalMonitor.onThermalLevel(sysLevel, 0);
                        }
                    }
                });
            }
        }
    }

}
