/*
 * Keeps, for each resource id, the task id, version and time of the last pull, download and load
 * coverage reports. The record is stored in an IRStorage as one JSON string under the key PREFIX
 * plus the id. load parses that string through fromJson, and save writes it through toJson. Both
 * use the same nine JSON keys, so a key renamed on only one side makes stored values load as
 * defaults.
 */
package com.tencent.rdelivery.galderel.coverityreport

import com.tencent.raft.standard.storage.IRStorage
import org.json.JSONException
import org.json.JSONObject

/**
 * 覆盖率统计，记录上次上报时的信息.
 */
class CoverityInfo(
    // 上一次的覆盖率基础上报的任务ID
    var lastPullReportTaskId: String = "",
    // 上一次的覆盖率基础上报的资源版本号
    var lastPullReportVersion: Int = 0,
    // 上一次的覆盖率基础上报的时间
    var lastPullReportTime: Long = 0L,

    // 上一次的覆盖率Download上报的任务ID
    var lastDownloadReportTaskId: String = "",
    // 上一次的覆盖率Download上报的资源版本号
    var lastDownloadReportVersion: Int = 0,
    // 上一次的覆盖率Download上报的时间
    var lastDownloadReportTime: Long = 0L,

    // 上一次的覆盖率Load上报的任务ID
    var lastLoadReportTaskId: String = "",
    // 上一次的覆盖率Load上报的资源版本号
    var lastLoadReportVersion: Int = 0,
    // 上一次的覆盖率Load上报的时间
    var lastLoadReportTime: Long = 0L
) {

    /**
     * Clears only the in-memory fields back to the constructor defaults; the stored copy keeps its
     * old values until save is called with this object.
     */
    fun reset() {
        lastPullReportTaskId = ""
        lastPullReportVersion = 0
        lastPullReportTime = 0L

        lastDownloadReportTaskId = ""
        lastDownloadReportVersion = 0
        lastDownloadReportTime = 0L

        lastLoadReportTaskId = ""
        lastLoadReportVersion = 0
        lastLoadReportTime = 0L
    }

    companion object {

        /**
         * 从JSON数据中解析出覆盖率统计信息.
         */
        fun fromJson(json: JSONObject): CoverityInfo {
            // Arguments are positional and must follow the constructor order (pull, download,
            // load). Each opt getter falls back to its default when a key is missing, so a partial
            // record still loads.
            return CoverityInfo(
                json.optString("pullTaskId", ""),
                json.optInt("pullVer", 0),
                json.optLong("pullTime", 0L),

                json.optString("downloadTaskId", ""),
                json.optInt("downloadVer", 0),
                json.optLong("downloadTime", 0L),


                json.optString("loadTaskId", ""),
                json.optInt("loadVer", 0),
                json.optLong("loadTime", 0L)
            )
        }

        /**
         * 从存储中加载覆盖率统计信息.
         */
        fun load(storage: IRStorage, resId: String): CoverityInfo {
            // With resId "abc" the key is "res_covered_abc". An absent entry reads as "", which
            // JSONObject rejects with JSONException, so it also yields a default CoverityInfo.
            val json = storage.getString(PREFIX + resId, "")
            // A null from storage is handled separately and also gives all-default values.
            return if (json != null) {
                try {
                    val jsonObject = JSONObject(json)
                    fromJson(jsonObject)
                } catch (e: JSONException) {
                    CoverityInfo()
                }
            } else {
                CoverityInfo()
            }
        }

        /**
         * 保存覆盖率统计信息到存储中.
         */
        fun save(
            storage: IRStorage,
            resId: String,
            info: CoverityInfo
        ) {
            val jsonObject = toJson(info)
            // Replaces any earlier record stored under the same key.
            storage.putString(PREFIX + resId, jsonObject.toString())
        }

        /**
         * 将覆盖率统计对象转为JSON数据.
         */
        fun toJson(info: CoverityInfo): JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put("pullTaskId", info.lastPullReportTaskId)
            jsonObject.put("pullVer", info.lastPullReportVersion)
            jsonObject.put("pullTime", info.lastPullReportTime)
            jsonObject.put("downloadTaskId", info.lastDownloadReportTaskId)
            jsonObject.put("downloadVer", info.lastDownloadReportVersion)
            jsonObject.put("downloadTime", info.lastDownloadReportTime)
            jsonObject.put("loadTaskId", info.lastLoadReportTaskId)
            jsonObject.put("loadVer", info.lastLoadReportVersion)
            jsonObject.put("loadTime", info.lastLoadReportTime)
            return jsonObject
        }

        private const val PREFIX = "res_covered_"
    }
}
