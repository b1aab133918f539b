/*
 * A static facade that callers use to read feature switches and device capabilities. It covers the
 * remote config JSON, feature flags from AppConfigManager, Wi-Fi P2P eligibility, dual-Wi-Fi and
 * wireless-display state, and event marking. P2P eligibility is gated first by a remote switch,
 * then by manufacturer-specific system properties checked against thresholds taken from that
 * config. Nothing is cached here: each call re-reads the config and properties.
 */
package com.belmeno.mgpa.function

import com.belmeno.mgpa.gradish.AppConfigManager
import com.belmeno.mgpa.gradish.RemoteConfig
import com.belmeno.mgpa.gradish.WirelessDisplayProbe
import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.DeviceUtil
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.Reflect
import com.belmeno.mgpa.toolkit.util.SysProperty
import org.json.JSONObject

object BiLinkHelper {

    @JvmStatic
    fun getConfig(): JSONObject {
        // The empty-object fallback makes every opt* lookup below return its stated default when
        // no remote config exists.
        return RemoteConfig.getConfig() ?: JSONObject()
    }

    /**
     * 功能是否开启
     */
    @JvmStatic
    fun isFuncOpen(): Boolean {
        return AppConfigManager.getInstance().featureConfig.isShareViaDual
    }

    /**
     * 是否开启wifi直连
     */
    fun isSupportedWifiP2p(launcherType: Int): Boolean {
        val manufacturer = DeviceUtil.getProductManufacture().lowercase()

        // An absent key counts as enabled; only an explicit false disables P2P, whatever the
        // manufacturer.
        if (!getConfig().optBoolean("wifi_p2p_enable", true)) {
            return false
        }

        // The manufacturer is lowercased so matching ignores case; any manufacturer not listed is
        // treated as supported.
        return when (manufacturer) {
            "xiaomi" -> isSupportedWifiP2pOnXiaomi(launcherType)
            "oneplus", "realme", "oppo" -> isSupportedWifiP2pOnOPPO(launcherType)
            else -> true
        }

    }

    /**
     * OPPO机器的系统版本
     */
    private fun isSupportedWifiP2pOnOPPO(launcherType: Int): Boolean {
        // Only launcherType 1 is checked against the API property. With the default threshold 35,
        // a device reporting 34 gets false, and a missing property reads "0" and also gets false.
        return if (launcherType == 1) {
            val apiCode = getConfig().optInt("oplus_recv_api_code", 35)
            val oplusApiInt = SysProperty.getProp("ro.build.version.oplus.api", "0").toInt()
            LogUtil.print("oppo receive device apiCode: $oplusApiInt")
            oplusApiInt >= apiCode
        } else {
            true
        }
    }


    /**
     * 小米机器的系统版本
     */
    private fun isSupportedWifiP2pOnXiaomi(launcherType: Int): Boolean {
        val miUiMajorVersion = getConfig().optInt("mi_ui_version", 12)
        val miOsMajorVersion = getConfig().optInt("mi_os_version", 2)
        val miSecurityCenterCode = getConfig().optLong("mi_sec_version", 40001046L)
        val miSecVerCode =
            DeviceUtil.getAPPVersionCode(AppUtil.getAppContext(), "com.miui.securitycenter")
        // The newer OS version code is read first; the older UI version code is read only when
        // that is 0, and otherwise stays 0.
        val osVersionCode = SysProperty.getProp("ro.mi.os.version.code", "0").toInt()
        val miuiVersionCode = if (osVersionCode == 0)
            SysProperty.getProp("ro.miui.ui.version.code", "0").toInt()
        else 0

        LogUtil.print("mi os: $osVersionCode, miui: $miuiVersionCode, mi sec: $miSecVerCode")

        // The device fails only if both version codes are below their thresholds and the
        // security-center version is also too low. Example: OS code 0, UI code 11, security-center
        // version 40001000 gives false, while security-center version 40001046 gives true.
        return !(osVersionCode < miOsMajorVersion && miuiVersionCode < miUiMajorVersion) || miSecVerCode >= miSecurityCenterCode
    }

    /**
     * 是否开启turboRx
     */

    @JvmStatic
    fun isTurboRxEnable(): Boolean {
        return AppConfigManager.getInstance().featureConfig.isTurboRxEnable
    }

    /**
     * 双WiFi支持情况
     */
    fun getDualWifiState(): Int {
        return WirelessDisplayProbe.refreshDualWifiState()
    }

    /**
     * 获取系统的属性
     */
    fun getSystemProperty(key: String, def: String): String {
        return SysProperty.getProp(key, def)
    }

    /**
     * 是否在无线投屏状态
     * 0: 否
     * 1: 是
     */
    fun isWirelessDisplaying(): Int {
        // The boolean is mapped to 1 or 0, matching the documented integer contract.
        return if (WirelessDisplayProbe.isWirelessDisplaying()) 1 else 0
    }

    fun markEvent(key: String, value: String) {
        // The report class is looked up by name at runtime on every call.
        Reflect.onClass("com.belmeno.mgpa.bilink.BiLinkReportHelper").call("markEvent", key, value)
    }
}
