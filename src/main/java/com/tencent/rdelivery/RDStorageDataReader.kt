/*
 * Reads RDelivery config entries straight from the storage opened for the setting's data storage
 * id, with no network step. containsKey only checks that a non-empty string is stored.
 * getRDeliveryDataByKey parses that string as JSON and decodes it through RequestManager, falling
 * back to the caller's default.
 */
package com.tencent.rdelivery

import android.text.TextUtils
import com.tencent.raft.standard.storage.IRStorage
import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.net.RequestManager
import com.tencent.rdelivery.util.getFinalTag
import org.json.JSONObject

/**
 * 用来直接读磁盘的Reader
 */
class RDStorageDataReader(
    val setting: RDeliverySetting,
    storageFactory: IRStorage.IRStorageFactory
) {

    private val dataStorage: IRStorage

    init {
        val storageId = setting.generateDataStorageId()
        // The storage is opened once here and reused for every later read.
        dataStorage = storageFactory.createIRStorage(storageId)

        setting.getLogger()?.d(
            TAG,
            "init storageId = $storageId",
            setting.getEnableDetailLog()
        )
    }

    /**
     * @param key 存储键
     * @return 该键是否存有非空数据
     */
    fun containsKey(key: String): Boolean {
        // An empty stored string counts as absent, the same as a missing key.
        return !TextUtils.isEmpty(dataStorage.getString(key, null))
    }

    /**
     * 通过存储键直接获取RDeliveryData对象
     * @param key 存储键
     * @param defaultValue 不存在或解析失败时返回的默认值
     */
    @JvmOverloads
    fun getRDeliveryDataByKey(
        key: String,
        defaultValue: RDeliveryData? = null
    ): RDeliveryData? {
        val dataJsonStr = dataStorage.getString(key, null)
        if (dataJsonStr != null) {
            try {
                val dataJsonObject = JSONObject(dataJsonStr)
                return RequestManager.decodeRDDataFromJson(
                    dataJsonObject,
                    setting.getExtraTagStr(),
                    setting.getLogger(),
                    setting.getEnableDetailLog()
                )
            } catch (e: Exception) {
                // Malformed JSON or a decode failure is only logged and swallowed, so the method
                // then falls through to return defaultValue.
                setting.getLogger()?.e(
                    TAG.getFinalTag(setting.getExtraTagStr()),
                    "getRDeliveryDataByKey Exception", e
                )
            }
        }
        // Reached both when nothing is stored under the key and after a parse failure.
        return defaultValue
    }

    companion object {
        const val TAG = "RDelivery_RDStorageDataReader"
    }
}
