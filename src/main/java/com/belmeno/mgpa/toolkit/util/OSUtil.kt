/*
 * Identifies the phone's vendor or OS family from the manufacturer and brand strings supplied by
 * DeviceUtil. Each vendor check lowercases these strings with the default locale and compares them
 * against fixed names, testing manufacturer first and brand second. Some checks then fall back to
 * a vendor-specific system property, which is read reflectively through
 * android.os.SystemProperties. The object holds no state, so the checks are independent and can be
 * called in any order. The checks can overlap: a device whose manufacturer is "honor" makes both
 * isHuawei and isHonor return true.
 */
package com.belmeno.mgpa.toolkit.util

import android.content.Context
import android.text.TextUtils
import java.util.Locale

object OSUtil {
    /**
     * A null manufacturer becomes "", which equals none of the vendor names, so each check falls
     * through to its brand test.
     */
    private fun getManufacturer() = DeviceUtil.getProductManufacture() ?: ""

    private fun getBrand() = DeviceUtil.getProductBrand() ?: ""

    /**
     * Returns true only when getPackageInfo returns a non-null result. Any exception, such as the
     * package not being installed, is logged and yields false.
     */
    fun checkAppExsits(context: Context, pkgName: String): Boolean {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
            packageInfo != null
        } catch (e: Exception) {
            LogUtil.debug("check app exsit exception! app: $pkgName")
            false
        }
    }

    /**
     * Looks up the static method SystemProperties.get(String, String) by reflection. Java
     * reflection ignores the receiver argument when invoking a static method, so passing the Class
     * object c is harmless.
     */
    fun getSysProperty(key: String, defaultValue: String): String {
        var sysProperty: String? = null
        try {
            val c = Class.forName("android.os.SystemProperties")
            val getMethod = c.getMethod("get", *arrayOf(String::class.java, String::class.java))
            sysProperty = getMethod.invoke(c, key, defaultValue) as String?
        } catch (e: Exception) {
            LogUtil.debug("get system property invoke error: $key")
        }

        // A reflection failure leaves sysProperty null, and a null result from invoke does the
        // same; both return defaultValue. Callers here pass "", so an absent property reads as
        // empty.
        return if (sysProperty == null) defaultValue else sysProperty
    }

    /**
     * 是否为华为技术有限公司生产的手机
     */
    fun isHuawei(): Boolean {
        val manufacturer = getManufacturer().lowercase(Locale.getDefault())
        if (manufacturer == "huawei" || manufacturer == "honor") {
            return true
        }
        val brand = getBrand().lowercase(Locale.getDefault())
        if (brand == "huawei" || brand == "honor") {
            return true
        }
        // Any non-empty EMUI version property counts as Huawei, even when the manufacturer and
        // brand strings name something else.
        val systemEmuiVersion = getSysProperty("ro.build.version.emui", "")
        return !TextUtils.isEmpty(systemEmuiVersion)
    }

    /**
     * 是否为荣耀生产的手机
     */
    fun isHonor(): Boolean {
        // Unlike isHuawei, this check has no property fallback and matches only the exact name
        // "honor".
        val manufacturer = getManufacturer().lowercase(Locale.getDefault())
        if (manufacturer == "honor") {
            return true
        }
        val brand = getBrand().lowercase(Locale.getDefault())
        if (brand == "honor") {
            return true
        }
        return false
    }

    /**
     * 是否为Meizu(魅族)生产的手机
     */
    fun isMeizu(): Boolean {
        val manufacturer = getManufacturer().lowercase(Locale.getDefault())
        if (manufacturer == "meizu") {
            return true
        }
        val brand = getBrand().lowercase(Locale.getDefault())
        if (brand == "meizu") {
            return true
        }
        return false
    }

    /**
     * 是否为ZTE(中兴)生产的手机
     */
    fun isZTE(): Boolean {
        val manufacturer = getManufacturer().lowercase(Locale.getDefault())
        if (manufacturer == "zte") {
            return true
        }
        val brand = getBrand().lowercase(Locale.getDefault())
        if (brand == "zte") {
            return true
        }
        return false
    }

    /**
     * 是否为Samsung(三星)生产的手机
     */
    fun isSamsung(): Boolean {
        val manufacturer = getManufacturer().lowercase(Locale.getDefault())
        if (manufacturer == "samsung") {
            return true
        }
        val brand = getBrand().lowercase(Locale.getDefault())
        if (brand == "samsung") {
            return true
        }
        return false
    }

    /**
     * 是否为Lenovo(联想)生产的手机
     */
    fun isLenovo(): Boolean {
        val manufacturer = getManufacturer().lowercase(Locale.getDefault())
        // A manufacturer of "motorola" also counts as Lenovo, and the brand test below
        // additionally accepts "zuk".
        if (manufacturer == "lenovo" || manufacturer == "motorola") {
            return true
        }
        val brand = getBrand().lowercase(Locale.getDefault())
        when (brand) {
            "lenovo", "zuk", "motorola" -> {
                return true
            }
        }
        return false
    }

    /**
     * 是否为ASUS(华硕)生产的手机
     */
    fun isASUS(): Boolean {
        val manufacturer = getManufacturer().lowercase(Locale.getDefault())
        if (manufacturer == "asus") {
            return true
        }
        val brand = getBrand().lowercase(Locale.getDefault())
        if (brand == "asus") {
            return true
        }
        return false
    }

    /**
     * 是否为Xiaomi(小米)生产的手机
     */
    fun isXiaomi(): Boolean {
        val manufacturer = getManufacturer().lowercase(Locale.getDefault())
        // The manufacturer list accepts "xiaomi" and "blackshark", while the brand list below adds
        // "redmi".
        when (manufacturer) {
            "xiaomi", "blackshark" -> {
                return true
            }
        }
        val brand = getBrand().lowercase(Locale.getDefault())
        when (brand) {
            "xiaomi", "redmi", "blackshark" -> {
                return true
            }
        }
        // Falls back to the MIUI version property, so a device with non-matching name strings
        // still returns true when that property is set.
        val systemMiuiVersion = getSysProperty("ro.miui.ui.version.name", "")
        return !TextUtils.isEmpty(systemMiuiVersion)
    }

    /**
     * 是否为OPPO/REALME/ONEPLUS生产的手机
     */
    fun isOppo(): Boolean {
        val manufacturer = getManufacturer().lowercase(Locale.getDefault())
        // The three names are treated as one family in both the manufacturer and brand tests.
        when (manufacturer) {
            "oppo", "realme", "oneplus" -> {
                return true
            }
        }
        val brand = getBrand().lowercase(Locale.getDefault())
        when (brand) {
            "oppo", "realme", "oneplus" -> {
                return true
            }
        }
        // Falls back to the opporom version property when neither name string matches.
        val com_version = getSysProperty("ro.build.version.opporom", "")
        return !TextUtils.isEmpty(com_version)
    }

    /**
     * 是否为VIVO生产的手机
     */
    fun isVivo(): Boolean {
        val manufacturer = getManufacturer().lowercase(Locale.getDefault())
        if (manufacturer == "vivo") {
            return true
        }
        val brand = getBrand().lowercase(Locale.getDefault())
        if (brand == "vivo") {
            return true
        }
        // A non-empty vivo OS version property is enough to return true.
        val com_version = getSysProperty("ro.vivo.os.version", "")
        return !TextUtils.isEmpty(com_version)
    }

    /**
     * 是否为nubia(努比亚)生产的手机
     */
    fun isNubia(): Boolean {
        val manufacturer = getManufacturer().lowercase(Locale.getDefault())
        if (manufacturer == "nubia") {
            return true
        }
        val brand = getBrand().lowercase(Locale.getDefault())
        if (brand == "nubia") {
            return true
        }
        return false
    }

    /**
     * 是否存在酷派设备id服务
     */
    fun isCoolpad(context: Context): Boolean {
        // Coolpad is detected only by whether this device-id support package is installed, not by
        // any name string. The returned info is ignored, and any exception yields false.
        return try {
            context.packageManager.getPackageInfo("com.coolpad.deviceidsupport", 0)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 是否是FreemeOS
     */
    fun isFreemeOS(): Boolean {
        // FreemeOS is detected solely by a non-empty build label property.
        val freemeLabel = getSysProperty("ro.build.freeme.label", "")
        return !TextUtils.isEmpty(freemeLabel)
    }
}
