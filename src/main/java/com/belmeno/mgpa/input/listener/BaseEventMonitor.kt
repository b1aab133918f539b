/*
 * Shared on/off lifecycle for event monitors. register() sets mIsActive before calling the
 * onRegister hook, and unregister() clears it before onUnregister, so subclasses can use the flag
 * as their switch.
 */
package com.belmeno.mgpa.input.listener

import com.belmeno.mgpa.input.EventMonitorType

/**
 * 事件监听器的基类。
 */
internal abstract class BaseEventMonitor : IEventMonitor {


    @Volatile
    var mIsActive = false

    /**
     * 注册事件监听器。
     */
    override fun register() {
        mIsActive = true
        onRegister()
    }

    /**
     * 注销事件监听器。
     */
    override fun unregister() {
        mIsActive = false
        onUnregister()
    }

    override fun isActive() = mIsActive

    /**
     * 注册事件监听回调，子类实现
     */
    open fun onRegister() {

    }

    /**
     * 注销事件监听回调，子类实现
     */
    open fun onUnregister() {

    }

}
