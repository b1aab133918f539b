package com.tencent.rdelivery.businessreport

/** Outcome of one batch upload; on success, the report config the server sent back (null = keep). */
interface BusinessReportResultListener {
    fun onSuccess(maxBatchSize: Int?, reportDelay: Int?, samplingMap: Map<String, String>?)

    fun onFail(err: Int, reason: String)
}
