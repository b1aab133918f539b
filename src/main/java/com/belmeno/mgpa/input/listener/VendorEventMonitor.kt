/*
 * Turns vendor key-channel values into synthetic KeyEvents and hands them to InputEventMonitor
 * while registered; the key code is passed through without mapping.
 */
package com.belmeno.mgpa.input.listener

import android.view.KeyEvent
import com.belmeno.mgpa.input.EventMonitorType
import com.belmeno.mgpa.input.InputEventMonitor

/**
 * 厂商按键通道监听器。监听厂商按键通道的键盘事件。
 * The key codes are emitted as plain KeyEvent.
 */
internal class VendorEventMonitor : BaseEventMonitor() {
    companion object {
        private const val KEY_UP_VALUE = "1"
        private const val KEY_DOWN_VALUE = "0"
    }

    fun dispatchVenderKeyValue(keyCode: Int, value: String) {
        if (!mIsActive) {
            return
        }

        // Only the exact string "0" means down; "1" and every other value become ACTION_UP.
        val keyAction = if (value == KEY_DOWN_VALUE) {
            KeyEvent.ACTION_DOWN
        } else {
            KeyEvent.ACTION_UP
        }

        // Both times use the current wall-clock time and the repeat count is 0, so an up event
        // does not carry the downTime of its matching down.
        val currentTime = System.currentTimeMillis()
        val mappedEvent = KeyEvent(currentTime, currentTime, keyAction, keyCode, 0)

        // 将KeyEvent作为正常键盘事件消费
        InputEventMonitor.processKeyEvent(keyCode, mappedEvent)
    }



    override fun getMonitorType() = EventMonitorType.VENDOR_BRIDGE
}
