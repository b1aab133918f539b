/*
 * Logger base that RDelivery writes through: subclasses map each Level to a sink (SystemLog: logcat).
 */
package com.tencent.rdelivery.dependency

import com.tencent.rdelivery.dependencyimpl.Level

abstract class AbsLog {
    abstract fun log(tag: String?, logLevel: Level, msg: String?)

    abstract fun log(tag: String?, logLevel: Level, msg: String?, e: Throwable?)

    /** printLog false (detail logging off) drops the line. */
    @JvmOverloads
    fun d(tag: String?, msg: String?, printLog: Boolean = true) {
        if (printLog) log(tag, Level.DEBUG, msg)
    }

    fun e(tag: String?, msg: String?, e: Throwable?) = log(tag, Level.ERROR, msg, e)
}
