/*
 * Holds the batching settings for business reporting: a maximum batch size, a report delay (5000
 * by default) and a map of sampling strings keyed by string. update applies new values
 * selectively. toJsonString saves the settings, and the String constructor reads them back.
 */
package com.tencent.rdelivery.businessreport

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

internal class ReportConfig() {
    var maxBatchSize: Int = 10
    var reportDelay: Long = 5 * 1000L
    var samplingMap: ConcurrentHashMap<String, String> = ConcurrentHashMap<String, String>()

    fun toJsonString(): String {
        val json = JSONObject()
        json.put("maxBatchSize", maxBatchSize)
        json.put("reportDelay", reportDelay)
        json.put("samplingMap", JSONObject(samplingMap))
        return json.toString()
    }

    /**
     * Null or non-positive sizes and delays keep the current values. For example, update(0, 3000,
     * null) leaves maxBatchSize at 10, sets reportDelay to 3000 and keeps samplingMap as it is.
     */
    fun update(maxBatchSize: Int?, reportDelay: Int?, samplingMap: Map<String, String>?) {
        this.maxBatchSize = if (maxBatchSize != null && maxBatchSize > 0) {
            maxBatchSize
        } else {
            this.maxBatchSize
        }
        this.reportDelay = if (reportDelay != null && reportDelay > 0) {
            reportDelay.toLong()
        } else {
            this.reportDelay
        }
        // A null or empty map keeps the existing entries. A non-empty map replaces all entries
        // instead of merging with them.
        if (!samplingMap.isNullOrEmpty()) {
            this.samplingMap.clear()
            this.samplingMap.putAll(samplingMap)
        }
    }

    constructor(jsonString: String) : this() {
        // Malformed JSON is caught here. The defaults stay in place, along with any fields already
        // set before the failure.
        runCatching {
            val json = JSONObject(jsonString)
            this.maxBatchSize = json.optInt("maxBatchSize", 10)
            this.reportDelay = json.optLong("reportDelay", 5000L)
            val samplingMapJson = json.optJSONObject("samplingMap")
            samplingMapJson?.keys()?.let { keys ->
                for (key in keys) {
                    this.samplingMap[key] = samplingMapJson.getString(key)
                }
            }
        }
    }
}
