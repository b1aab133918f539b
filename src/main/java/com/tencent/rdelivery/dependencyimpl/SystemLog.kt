/*
 * Sends AbsLog calls to Android's Log, choosing the Log method that matches each Level. The second
 * overload also forwards a Throwable so its stack trace is printed.
 */
package com.tencent.rdelivery.dependencyimpl

import android.util.Log
import com.tencent.rdelivery.dependency.AbsLog

class SystemLog : AbsLog() {

    override fun log(tag: String?, logLevel: Level, msg: String?) {
        // Every Level value has its own branch, so each message is written at exactly one
        // priority, and tag and msg pass through unchanged.
        when (logLevel) {
            Level.INFO -> Log.i(tag, msg.orEmpty())
            Level.VERBOSE -> Log.v(tag, msg.orEmpty())
            Level.DEBUG -> Log.d(tag, msg.orEmpty())
            Level.WARNING -> Log.w(tag, msg.orEmpty())
            Level.ERROR -> Log.e(tag, msg.orEmpty())
        }
    }

    /**
     * Same mapping as the overload above, with the throwable handed on to Log.
     */
    override fun log(tag: String?, logLevel: Level, msg: String?, e: Throwable?) {
        when (logLevel) {
            Level.INFO -> Log.i(tag, msg, e)
            Level.VERBOSE -> Log.v(tag, msg, e)
            Level.DEBUG -> Log.d(tag, msg, e)
            Level.WARNING -> Log.w(tag, msg, e)
            Level.ERROR -> Log.e(tag, msg, e)
        }
    }
}
