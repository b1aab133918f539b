/*
 * Relays start and stop lifecycle events to registered listeners as foreground and background
 * notifications.
 */
package com.tencent.rdelivery.monitor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.concurrent.CopyOnWriteArrayList

class AppStateMonitor : LifecycleObserver {

    /**
     * Copy-on-write lets listeners be added or removed, even during a callback, while forEach
     * walks a stable snapshot.
     */
    private val listeners: MutableList<AppStateChangeListener> = CopyOnWriteArrayList()

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackground() {
        // Listeners run in registration order, and one that throws stops the rest from being
        // notified.
        listeners.forEach(AppStateChangeListener::onEnterBackground)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppForeground() {
        listeners.forEach(AppStateChangeListener::onEnterForeground)
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice, and one remove drops only
     * the first copy.
     */
    fun addListener(listener: AppStateChangeListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AppStateChangeListener) {
        listeners.remove(listener)
    }

    interface AppStateChangeListener {
        /**
         * Called when entering the background from the foreground.
         */
        fun onEnterBackground()

        /**
         * Called when entering the foreground from the background.
         */
        fun onEnterForeground()
    }
}
