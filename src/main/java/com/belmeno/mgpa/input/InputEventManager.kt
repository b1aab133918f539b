/*
 * The game-key module: vendor key values (reached by reflection from the vendor bridge) and key
 * events of an attached window go through their monitors to InputEventMonitor.
 */
package com.belmeno.mgpa.input

import android.view.Window
import com.belmeno.mgpa.input.listener.VendorEventMonitor
import com.belmeno.mgpa.input.listener.WindowCallbackInterceptor
import com.belmeno.mgpa.input.listener.WindowEventMonitor

object InputEventManager {
    private val vendorMonitor = VendorEventMonitor().apply { register() }
    private var windowMonitor: WindowEventMonitor? = null

    fun dispatchVendorKeyValueEvent(keyCode: Int, value: String) {
        vendorMonitor.dispatchVenderKeyValue(keyCode, value)
    }

    /** Intercepts the window's key events (the window attached before is released). */
    fun attach(window: Window) {
        windowMonitor?.let {
            it.unregister()
            it.windowInterceptor.cleanup()
        }
        windowMonitor = WindowEventMonitor(WindowCallbackInterceptor(window)).apply { register() }
    }
}
