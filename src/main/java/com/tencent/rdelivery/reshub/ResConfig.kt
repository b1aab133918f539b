/*
 * One resource's configuration as delivered by RDelivery (id, version, task, download url and
 * checksums, unpack and order flags) plus where it lies locally once downloaded. It is also the IRes
 * handed to callers. Stored as JSON by LocalResConfigManager.
 */
package com.tencent.rdelivery.reshub

import com.tencent.rdelivery.reshub.api.IRes
import org.json.JSONObject

class ResConfig : IRes {
    override var id: String = ""
    override var version: Int = 0
    override var taskId: String = ""
    var downloadUrl: String = ""
    override var md5: String = ""
    var crc32: Long = 0
    override var size: Long = 0
    var innerMd5: String = ""
    var innerCrc32: Long = 0
    var noNeedUnZip: Int = 0
    var downloadOrder: Long = 0
    /** 1: switched off by the server. */
    var close: Int = 0
    override var fileExtra: String = ""
    /** The file, or the unpacked folder, to use. */
    override var local: String? = null
    /** The downloaded file itself. */
    override var originLocal: String? = null

    fun toJson(): JSONObject = JSONObject().put("id", id).put("version", version).put("task_id", taskId)
        .put("download_url", downloadUrl).put("md5", md5).put("crc32", crc32).put("size", size)
        .put("inner_md5", innerMd5).put("inner_crc32", innerCrc32).put("no_need_unzip", noNeedUnZip)
        .put("download_order", downloadOrder).put("close", close).put("file_extra", fileExtra)
        .putOpt("local", local).putOpt("origin_local", originLocal)

    companion object {
        fun fromJson(id: String, json: JSONObject): ResConfig = ResConfig().apply {
            this.id = json.optString("id", id)
            version = json.optInt("version")
            taskId = json.optString("task_id")
            downloadUrl = json.optString("download_url")
            md5 = json.optString("md5")
            crc32 = json.optLong("crc32")
            size = json.optLong("size")
            innerMd5 = json.optString("inner_md5")
            innerCrc32 = json.optLong("inner_crc32")
            noNeedUnZip = json.optInt("no_need_unzip")
            downloadOrder = json.optLong("download_order")
            close = json.optInt("close")
            fileExtra = json.optString("file_extra")
            local = if (json.has("local")) json.getString("local") else null
            originLocal = if (json.has("origin_local")) json.getString("origin_local") else null
        }
    }
}
