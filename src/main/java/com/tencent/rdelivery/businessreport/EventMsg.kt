/*
 * Holds one business report event and converts it to and from a JSONObject with snake_case keys.
 * toJsonObject writes each field under a fixed key, and fromJson reads those keys back, using the
 * opt* getters so that missing keys fall back to defaults instead of throwing. The copy
 * constructor carries every field over, so a copied event can be changed without touching the
 * original.
 */
package com.tencent.rdelivery.businessreport

import org.json.JSONObject

internal class EventMsg() {
    var eventName: String = ""
    var sampling: Int = 1
    var configKey: String = ""
    var subTaskId: String = ""
    var systemId: String = ""
    var appVer: String = ""
    var sysVer: String = ""
    var sdkVer: String = ""
    var netType: Int = -1
    var uuid: String = ""
    var extInfo: MutableMap<String, String> = mutableMapOf()
    var errCode: Int = 0
    var cost: Long = 0

    var eventTime: Long = 0

    /**
     * Kept by both the copy constructor and the JSON form, so a copied or stored event still has
     * its count.
     */
    var retryCount = 0

    constructor(eventMsg: EventMsg) : this() {
        eventName = eventMsg.eventName
        errCode = eventMsg.errCode
        cost = eventMsg.cost
        sampling = eventMsg.sampling
        configKey = eventMsg.configKey
        subTaskId = eventMsg.subTaskId
        systemId = eventMsg.systemId
        appVer = eventMsg.appVer
        sysVer = eventMsg.sysVer
        sdkVer = eventMsg.sdkVer
        netType = eventMsg.netType
        eventTime = eventMsg.eventTime
        retryCount = eventMsg.retryCount
        uuid = eventMsg.uuid
        // toMutableMap gives the copy its own map. Assigning the reference instead would let both
        // events share and change one extInfo.
        extInfo = eventMsg.extInfo.toMutableMap()
    }

    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.putOpt("event_name", eventName)
        json.putOpt("err_code", errCode)
        json.putOpt("cost", cost)
        json.putOpt("sampling", sampling)
        // config_key and sub_task_id are left out when empty. fromJson's optString then returns an
        // empty string for them, which gives back the same value.
        if (configKey.isNotEmpty()) {
            json.putOpt("config_key", configKey)
        }
        if (subTaskId.isNotEmpty() == true) {
            json.putOpt("sub_task_id", subTaskId)
        }

        json.putOpt("system_id", systemId)
        json.putOpt("app_ver", appVer)
        json.putOpt("sys_ver", sysVer)
        json.putOpt("sdk_ver", sdkVer)
        json.putOpt("net_type", netType)
        json.putOpt("event_time", eventTime)
        json.putOpt("retry_count", retryCount)
        json.putOpt("event_uuid", uuid)
        // putOpt skips a null value, so an empty extInfo adds no ext_info key at all.
        json.putOpt("ext_info", if (extInfo.isNotEmpty()) JSONObject(extInfo) else null)
        return json
    }

    companion object {
        fun fromJson(jsonObject: JSONObject): EventMsg {
            val eventMsg = EventMsg()
            eventMsg.eventName = jsonObject.optString("event_name", "")
            eventMsg.errCode = jsonObject.optInt("err_code")
            eventMsg.cost = jsonObject.optLong("cost")
            // A missing sampling key is read as 0 here, not as the field's default of 1.
            eventMsg.sampling = jsonObject.optInt("sampling")
            eventMsg.configKey = jsonObject.optString("config_key")
            eventMsg.subTaskId = jsonObject.optString("sub_task_id")
            eventMsg.systemId = jsonObject.optString("system_id", "")
            eventMsg.appVer = jsonObject.optString("app_ver", "")
            eventMsg.sysVer = jsonObject.optString("sys_ver", "")
            eventMsg.sdkVer = jsonObject.optString("sdk_ver", "")
            eventMsg.netType = jsonObject.optInt("net_type")
            eventMsg.eventTime = jsonObject.optLong("event_time")
            eventMsg.retryCount = jsonObject.optInt("retry_count")
            eventMsg.uuid = jsonObject.optString("event_uuid")
            val extInfoJson = jsonObject.optJSONObject("ext_info")
            // Each ext_info value is read with getString, which returns its string form. If
            // ext_info is absent or is not an object, the result is an empty map.
            eventMsg.extInfo = extInfoJson?.keys()?.asSequence()?.map { it to extInfoJson.getString(it) }?.toMap()?.toMutableMap() ?: mutableMapOf()
            return eventMsg
        }
    }
}
