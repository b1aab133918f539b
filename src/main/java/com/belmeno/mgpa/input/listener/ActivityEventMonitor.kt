/*
 * Feeds activity key events to InputEventMonitor while registered. The codes 507 and 508 pass
 * through unchanged, the two FeatureGate key codes are rewritten to them, and any other key
 * returns false.
 */
package com.belmeno.mgpa.input.listener

import android.view.KeyEvent
import com.belmeno.mgpa.gradish.FeatureGate
import com.belmeno.mgpa.input.EventMonitorType
import com.belmeno.mgpa.input.InputEventMonitor

/**
 * Activity监听器。监听Activity的键盘事件。
 */
internal class ActivityEventMonitor : BaseEventMonitor() {

    fun dispatchKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        // mIsActive is set by BaseEventMonitor.register() and cleared by unregister(); while it is
        // false, no key is consumed.
        if (!mIsActive) {
            return false
        }
        // 虚拟键直接交给 InputEventMonitor
        if (keyCode == 507 || keyCode == 508) {
            return InputEventMonitor.processKeyEvent(keyCode, event)
        }
        // 映射虚拟键
        val inputCode =
            (if (keyCode == FeatureGate.primaryKeyCode()) {
                507
            } else if (keyCode == FeatureGate.secondaryKeyCode()) {
                508
            } else {
                null
            }) ?: return false

        val mappedEvent = KeyEvent(
            event.downTime,
            event.eventTime,
            event.action,
            inputCode,
            event.repeatCount
        )
        return InputEventMonitor.processKeyEvent(inputCode, mappedEvent)
    }


    override fun getMonitorType() = EventMonitorType.ACTIVITY
}
