/*
 * Pulls configuration entries from the RDelivery server and decodes them. The server URL comes from
 * RDeliverySetting: POST <serverUrl>/config/pull with {system_id, app_id, app_key, env, host_app_ver,
 * keys}, answer {code, msg, configs: [{key, value}]}.
 */
package com.tencent.rdelivery.net

import com.tencent.rdelivery.RDeliverySetting
import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.dependency.AbsLog
import com.tencent.rdelivery.util.getFinalTag
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object RequestManager {
    private const val TAG = "RDelivery_RequestManager"

    fun decodeRDDataFromJson(json: JSONObject, extraTagStr: String?, logger: AbsLog?, enableDetailLog: Boolean): RDeliveryData {
        val data = RDeliveryData(json.getString("key"), if (json.isNull("value")) null else json.getString("value"))
        logger?.d(TAG.getFinalTag(extraTagStr), "decodeRDDataFromJson key = ${data.key}", enableDetailLog)
        return data
    }

    /** Blocking pull of the given keys; throws IOException on a transport or server error. */
    fun pull(setting: RDeliverySetting, keys: List<String>): List<RDeliveryData> {
        val body = JSONObject()
            .put("system_id", setting.getSystemId()).put("app_id", setting.appId).put("app_key", setting.appKey)
            .put("env", setting.env).put("host_app_ver", setting.getHostAppVersion()).put("keys", JSONArray(keys))
        val json = JSONObject(post("${setting.serverUrl}/config/pull", body.toString()))
        val code = json.optInt("code", -1)
        if (code != 0) throw IOException("server code $code: ${json.optString("msg")}")
        val configs = json.optJSONArray("configs") ?: JSONArray()
        return (0 until configs.length()).map {
            decodeRDDataFromJson(configs.getJSONObject(it), setting.getExtraTagStr(), setting.getLogger(), setting.getEnableDetailLog())
        }
    }

    internal fun post(url: String, body: String): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toByteArray()) }
            if (conn.responseCode != 200) throw IOException("http ${conn.responseCode}")
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }
}
