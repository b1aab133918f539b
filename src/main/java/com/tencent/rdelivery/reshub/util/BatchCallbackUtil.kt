package com.tencent.rdelivery.reshub.util

import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.api.IBatchCallback
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResLoadError

/** Hands the batch result to the user's callback on the main thread, with copies of the maps; a throwing callback is logged. */
fun IBatchCallback.doUserBatchCompleteCallback(isAllSuccess: Boolean, resMap: Map<String, IRes>, errorMap: Map<String, IResLoadError>) {
    val results = HashMap(resMap)
    val errors = HashMap(errorMap)
    ThreadUtil.runOnMain {
        try {
            onComplete(isAllSuccess, results, errors)
        } catch (e: Exception) {
            LogDebug.e("BatchCallback", "user batch callback failed", e)
        }
    }
}
