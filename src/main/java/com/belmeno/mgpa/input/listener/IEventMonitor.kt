package com.belmeno.mgpa.input.listener

import com.belmeno.mgpa.input.EventMonitorType

/** A source of game-key events that can be switched on and off. */
interface IEventMonitor {
    fun register()

    fun unregister()

    fun isActive(): Boolean

    fun getMonitorType(): EventMonitorType
}
