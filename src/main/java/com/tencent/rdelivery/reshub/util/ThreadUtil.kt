package com.tencent.rdelivery.reshub.util

import android.os.Handler
import android.os.Looper

/** Thread helpers of ResHub. */
object ThreadUtil {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun runInThread(name: String, block: () -> Unit) {
        Thread(block, name).start()
    }

    fun runOnMain(block: () -> Unit) {
        mainHandler.post(block)
    }
}
