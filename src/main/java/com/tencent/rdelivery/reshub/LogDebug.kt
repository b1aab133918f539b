package com.tencent.rdelivery.reshub

import android.util.Log

/** ResHub's log: logcat under a "GaldeRel_" prefix. */
object LogDebug {
    fun i(tag: String, msg: String) {
        Log.i("GaldeRel_$tag", msg)
    }

    fun e(tag: String, msg: String, e: Throwable? = null) {
        Log.e("GaldeRel_$tag", msg, e)
    }
}
