/*
 * Decides whether the app's screen is being sent to a wireless or presentation display and how
 * many Wi-Fi networks are active, then caches both answers in fields of this singleton. init()
 * takes a first reading, registers a MediaRouter callback for live-video routes and registers a
 * foreground listener. Route add and remove events flip the cached display flag, and each return
 * to the foreground recomputes both values. On one manufacturer, detected from the lowercased
 * manufacturer string, extra signals are used: a system-property uid comparison for display
 * detection, and a reflective driver query plus an extended Wi-Fi transport for the network state.
 */
package com.belmeno.mgpa.gradish

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Process
import android.view.Display
import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.DeviceUtil
import com.belmeno.mgpa.toolkit.util.ForegroundCallbacks
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.SysProperty
import java.util.Locale

object WirelessDisplayProbe {
    /**
     * Cached display result, written by init, RouteCallback, ForegroundListener and
     * isWirelessDisplaying; it is a plain field with no synchronization.
     */
    private var wirelessDisplaying: Boolean = false
    private var mediaRouter: MediaRouter? = null
    private val routeCallback = RouteCallback()

    /**
     * -1 until computed; see computeDualWifiState for the value codes.
     */
    private var dualWifiState: Int = -1
    /**
     * Set to this process's uid in init and compared against a system property by
     * isVivoP2pUidChanged.
     */
    private var p2pUid: String = ""

    /**
     * Written by ForegroundListener when the app goes to the background.
     */
    private var backgroundTimeMillis: Long = 0

    private var inForeground: Boolean = true

    /**
     * True as soon as any MediaRouter route has a presentation display whose flags include
     * FLAG_PRESENTATION; false before init has assigned mediaRouter.
     */
    private fun hasPresentationRoute() : Boolean {
        mediaRouter ?: return false
        val count = mediaRouter!!.routeCount
        for(index in 0 until count) {
            val routeInfo = mediaRouter!!.getRouteAt(index)
            if(routeInfo.presentationDisplay != null) {
                val displayInfo = routeInfo.presentationDisplay
                if(displayInfo.flags and Display.FLAG_PRESENTATION != 0) {
                    LogUtil.debug("[MediaRouter] displayInfo: $displayInfo")
                    return true
                }
            }
        }
        return false
    }

    /**
     * Scans every display except the default one for FLAG_PRESENTATION; it is only called to build
     * log lines.
     */
    private fun hasWirelessDisplay(): Boolean {
        val context = AppUtil.getAppContext() ?: return false
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager? ?: return false
        displayManager.displays.forEach {
            if (it.displayId != Display.DEFAULT_DISPLAY && it.flags and Display.FLAG_PRESENTATION != 0) {
                LogUtil.debug("[MediaRouter] displayInfo: $it")
                return true
            }
        }
        return false
    }

    /**
     * True only when both the stored uid and the property value are non-empty and differ; an unset
     * property always yields false.
     */
    private fun isVivoP2pUidChanged(): Boolean {
        val newP2pUid = SysProperty.getProp("net.wifi.vivop2p.uid", "")
        if (p2pUid.isNotEmpty() && newP2pUid.isNotEmpty() && p2pUid != newP2pUid) {
            return true
        }
        return false
    }

    fun refreshDualWifiState(): Int {
        dualWifiState = computeDualWifiState()
        return dualWifiState
    }

    /**
     * p2pUid must be stored before computeWirelessDisplaying so the uid comparison has a baseline.
     * On a first call mediaRouter is still null at that point, so the first reading comes only
     * from the uid check.
     */
    fun init() {
        val context = AppUtil.getAppContext()
        p2pUid = Process.myUid().toString()
        wirelessDisplaying = computeWirelessDisplaying()
        dualWifiState = computeDualWifiState()
        mediaRouter = context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter?
        mediaRouter?.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback)
        registerForegroundListener(context)
        LogUtil.warn(
            "[MediaRouter] init: count: ${mediaRouter?.routeCount} " +
                ", isWirelessDisplaying: ${isWirelessDisplaying()}" +
                ", isWirelessDisplaying2: ${hasWirelessDisplay()}")
        LogUtil.warn("[MediaRouter] init: getDualWifiState: ${refreshDualWifiState()} " +
                ", getDualWifiEnabledStateNormal: ${getStaConcurrencyCount()}")
    }

    /**
     * A cached true is returned without rechecking, so only a false triggers a fresh computation;
     * a true is cleared only by a route removal or a foreground recompute.
     */
    fun isWirelessDisplaying(): Boolean {
        if(wirelessDisplaying) {
            return wirelessDisplaying
        }
        wirelessDisplaying = computeWirelessDisplaying()
        return wirelessDisplaying
    }

    /**
     * Any exception, for example from the manufacturer lookup, is printed and reported as false.
     */
    private fun computeWirelessDisplaying(): Boolean {
        try {
            val manufacture = DeviceUtil.getProductManufacture()
            val manufacture2 = manufacture.lowercase(Locale.ROOT)
            return if (manufacture2 == "vivo") {
                hasPresentationRoute() || isVivoP2pUidChanged()
            } else {
                hasPresentationRoute()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns 0 below API 33, where the WifiManager property does not exist; it is only used in
     * log output.
     */
    private fun getStaConcurrencyCount(): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return 0
        }
        val wifiManager = AppUtil.getAppContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.staConcurrencyForMultiInternetMode
    }

    public fun registerForegroundListener(context: Context) {
        ForegroundCallbacks.get(context).addListener(ForegroundListener())
    }

    /**
     * Only add and remove change state: any added live-video route sets the flag true and any
     * removed one sets it false, without inspecting the route itself.
     */
    private class RouteCallback : MediaRouter.Callback() {
        override fun onRouteAdded(router: MediaRouter?, route: MediaRouter.RouteInfo?) {
            LogUtil.debug("[MediaRouter] onRouteAdded: $route")
            wirelessDisplaying = true
        }

        override fun onRouteChanged(router: MediaRouter?, route: MediaRouter.RouteInfo?) {
            LogUtil.debug("[MediaRouter] onRouteChanged: $route")
        }

        override fun onRouteGrouped(router: MediaRouter?, route: MediaRouter.RouteInfo?, group: MediaRouter.RouteGroup?, index: Int) {
            LogUtil.debug("[MediaRouter] onRouteGrouped: $route")
        }

        override fun onRouteRemoved(router: MediaRouter?, route: MediaRouter.RouteInfo?) {
            LogUtil.debug("[MediaRouter] onRouteRemoved: $route")
            wirelessDisplaying = false
        }

        override fun onRouteSelected(router: MediaRouter?, type: Int, route: MediaRouter.RouteInfo?) {
            LogUtil.debug("[MediaRouter] onRouteSelected: $type")
        }

        override fun onRouteUngrouped(router: MediaRouter?, route: MediaRouter.RouteInfo?, group: MediaRouter.RouteGroup?) {
            LogUtil.debug("[MediaRouter] onRouteUngrouped: $route")
        }

        override fun onRouteUnselected(router: MediaRouter?, type: Int, route: MediaRouter.RouteInfo?) {
            LogUtil.debug("[MediaRouter] onRouteUnselected: $type")
        }

        override fun onRouteVolumeChanged(router: MediaRouter?, route: MediaRouter.RouteInfo?) {
            LogUtil.debug("[MediaRouter] onRouteVolumeChanged: $route")
        }
    }

    /**
     * Going to the background only records the time and the flag. Coming back recomputes both
     * cached values, because routes and networks may have changed while the app was not running.
     */
    class ForegroundListener : ForegroundCallbacks.Listener {
        override fun onBecameBackground() {
            backgroundTimeMillis = System.currentTimeMillis()
            inForeground = false
        }

        override fun onBecameForeground() {
            inForeground = true
            wirelessDisplaying = computeWirelessDisplaying()
            dualWifiState = computeDualWifiState()
            LogUtil.warn("[MediaRouter] fg: ${mediaRouter?.routeCount} " +
                    ", isWirelessDisplaying: ${isWirelessDisplaying()}" +
                    ", isWirelessDisplaying2: ${hasWirelessDisplay()}")
            LogUtil.warn("[MediaRouter] fg: getDualWifiState: ${refreshDualWifiState()} " +
                    ", getDualWifiEnabledStateNormal: ${getStaConcurrencyCount()}")
        }
    }

    /**
     * On the matched manufacturer, zero counted networks returns 0. Otherwise the result depends
     * on the driver state and the network count: state 0 with 1 network gives 1, state 1 with 2
     * networks gives 2, state 1 with 1 network gives 3, states 2 or 3 give 4, and any other state
     * gives -1. For example, state 1 with two counted networks returns 2. On other devices the
     * plain Wi-Fi network count is returned, and any exception yields -1.
     */
    private fun computeDualWifiState(): Int {
        try {
            val manufacture = DeviceUtil.getProductManufacture()
            val manufacture2 = manufacture.lowercase(Locale.ROOT)
            val context = AppUtil.getAppContext()
            if (manufacture2 == "vivo") {
                val wifiNumber = countWifiNetworks(1)
                LogUtil.debug("[MediaRouter] vivo wifiNumber: $wifiNumber")
                if (wifiNumber == 0) {
                    return 0
                }
                // This branch writes dualWifiState itself; combinations not listed above leave the
                // previously stored value in place and return it.
                when (getDualWifiEnabledState(context)) {
                    0 -> {
                        if (wifiNumber == 1) {
                            dualWifiState = 1
                        }
                    }
                    1 -> {
                        if (wifiNumber == 2) {
                            dualWifiState = 2
                        }
                        if (wifiNumber == 1) {
                            dualWifiState = 3
                        }
                    }
                    2, 3 -> {
                        dualWifiState = 4
                    }
                    else -> { dualWifiState = -1 }
                }
                return dualWifiState
            } else {
                val wifiNumber = countWifiNetworks(0)
                LogUtil.debug("[MediaRouter] normal wifiNumber: $wifiNumber")
                return wifiNumber
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }
    }

    // Vendor-specific WifiManager method, looked up by reflection
    private fun getDualWifiEnabledState(context: Context): Int {
        // Any failure, such as the method not existing on this device's WifiManager, returns 0,
        // which the caller treats as driver state 0.
        try {
            val wifiManager = context.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val method = wifiManager.javaClass.getMethod("getDualWifiEnabledState")
            return method.invoke(wifiManager) as Int
        } catch (e: Exception) {
            return 0
        }
    }

    // mode 1 also counts networks with the vendor TRANSPORT_EXTWIFI transport
    fun countWifiNetworks(mode: Int): Int {
        // Returns 0 when there is no app context. For example, with one Wi-Fi network and one
        // extended-transport network, mode 1 counts 2 and any other mode counts 1.
        val context = AppUtil.getAppContext() ?: return 0
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        
        val networks = connectivityManager.allNetworks
        var count = 0
        
        for (network in networks) {
            if(mode == 1) {
                // Networks whose capabilities are unavailable are skipped rather than counted.
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: continue
                val transport = if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    true
                } else {
                    // The reflective hasTransport call and the TRANSPORT_EXTWIFI field lookup are
                    // not caught here. Their exceptions propagate to the caller, and
                    // computeDualWifiState turns them into -1.
                    val method = networkCapabilities.javaClass.getMethod(
                        "hasTransport",
                        Int::class.javaPrimitiveType)
                    method.invoke(networkCapabilities,
                        networkCapabilities.javaClass.getDeclaredField("TRANSPORT_EXTWIFI").getInt(null)) as Boolean
                }
                if(transport) {
                    count++
                }
            } else {
                val caps = connectivityManager.getNetworkCapabilities(network)
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    count++
                }

            }
        }
        
        return count
    }
}
