/*
 * Receives the game keys 507/508 from every monitor. While the cloud's inputKey switch is on, each
 * key event is sent to the game as an INPUT_KEY message and counts as consumed.
 */
package com.belmeno.mgpa.input

import android.view.KeyEvent
import com.belmeno.mgpa.gradish.CallbackDispatcher
import com.belmeno.mgpa.gradish.CallbackMessage
import com.belmeno.mgpa.toolkit.constant.CallbackKey
import com.belmeno.mgpa.toolkit.model.DataRecorder
import org.json.JSONObject

object InputEventMonitor {
    @JvmStatic
    fun processKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (!DataRecorder.FeatureStatus.inputKey) {
            return false
        }
        val json = JSONObject().put("keyCode", keyCode).put("action", event.action).put("time", event.eventTime)
        CallbackDispatcher.getInstance().dispatch(CallbackMessage(CallbackKey.INPUT_KEY, json.toString()))
        return true
    }
}
