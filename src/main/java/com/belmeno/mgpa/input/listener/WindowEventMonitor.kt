/*
 * Ties a WindowCallbackInterceptor to the monitor lifecycle: register() enables its key
 * interception and unregister() disables it, without installing or removing the interceptor
 * itself.
 */
package com.belmeno.mgpa.input.listener

import com.belmeno.mgpa.input.EventMonitorType

/**
 * WindowCallback 窗口事件监听器。监听WindowCallback的键盘事件。
 * 这个监听器作用是管理 [WindowCallbackInterceptor].
 */
internal class WindowEventMonitor(val windowInterceptor: WindowCallbackInterceptor) : BaseEventMonitor() {
    override fun getMonitorType() = EventMonitorType.WINDOW_CALLBACK

    override fun onRegister() {
        windowInterceptor.setKeyEventInterceptionEnabled(true)
    }

    override fun onUnregister() {
        windowInterceptor.setKeyEventInterceptionEnabled(false)
    }
}
