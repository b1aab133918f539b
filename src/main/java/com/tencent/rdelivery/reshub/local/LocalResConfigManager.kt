package com.tencent.rdelivery.reshub.local

import com.tencent.raft.standard.storage.IRStorage
import com.tencent.rdelivery.reshub.ResConfig
import org.json.JSONObject

/** The config of the newest locally loaded version of each resource, per environment. */
class LocalResConfigManager(private val storage: IRStorage, private val env: String) {
    private fun key(resId: String) = "local_res_${env}_$resId"

    fun getLatestResConfig(resId: String): ResConfig? =
        storage.getString(key(resId), null)?.let { runCatching { ResConfig.fromJson(resId, JSONObject(it)) }.getOrNull() }

    fun save(config: ResConfig) = storage.putString(key(config.id), config.toJson().toString())
}
