/*
 * One batch upload of business events: POST <serverUrl>/report with {system_id, app_id, events}.
 * The answer {code, msg, max_batch_size, report_delay, sampling} goes to the listener.
 */
package com.tencent.rdelivery.businessreport

import com.tencent.rdelivery.RDeliverySetting
import com.tencent.rdelivery.net.RequestManager
import org.json.JSONArray
import org.json.JSONObject

internal class BusinessReportRequest(
    private val url: String,
    private val body: String,
    private val listener: BusinessReportResultListener,
) {
    object RequestHandler {
        fun createRequest(events: List<EventMsg>, listener: BusinessReportResultListener, setting: RDeliverySetting): BusinessReportRequest {
            val body = JSONObject().put("system_id", setting.getSystemId()).put("app_id", setting.appId)
                .put("events", JSONArray(events.map { it.toJsonObject() }))
            return BusinessReportRequest("${setting.serverUrl}/report", body.toString(), listener)
        }
    }

    fun send() {
        val json = try {
            JSONObject(RequestManager.post(url, body))
        } catch (e: Exception) {
            listener.onFail(-1, e.toString())
            return
        }
        val code = json.optInt("code", -1)
        if (code != 0) {
            listener.onFail(code, json.optString("msg"))
            return
        }
        val sampling = json.optJSONObject("sampling")
        listener.onSuccess(
            if (json.has("max_batch_size")) json.optInt("max_batch_size") else null,
            if (json.has("report_delay")) json.optInt("report_delay") else null,
            sampling?.keys()?.asSequence()?.associateWith { sampling.getString(it) },
        )
    }
}
