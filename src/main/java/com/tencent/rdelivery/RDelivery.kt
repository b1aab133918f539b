/*
 * One RDelivery instance: configuration entries pulled from the server and kept in the data storage,
 * and the business-event queue.
 */
package com.tencent.rdelivery

import com.tencent.raft.standard.task.IRTask
import com.tencent.rdelivery.businessreport.BusinessReportManager
import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.listener.ReqResultListener
import com.tencent.rdelivery.net.RequestManager
import com.tencent.rdelivery.util.getFinalTag
import org.json.JSONObject

class RDelivery(val setting: RDeliverySetting, val injector: DependencyInjector) {
    private val dataStorage = injector.storageFactory.createIRStorage(setting.generateDataStorageId())
    private val reader = RDStorageDataReader(setting, injector.storageFactory)
    private val reportManager = BusinessReportManager(injector, setting)

    /** The stored entry; unless skipServer, it is also refreshed from the server in the background. */
    @JvmOverloads
    fun getRDeliveryDataByKey(key: String, skipServer: Boolean = false): RDeliveryData? {
        if (!skipServer) requestSingleRemoteData(key, null)
        return reader.getRDeliveryDataByKey(key)
    }

    fun requestSingleRemoteData(key: String, listener: ReqResultListener?) {
        injector.taskInterface.startTask(IRTask.TaskType.NETWORK_TASK, object : IRTask.Task("requestSingle", IRTask.Priority.NORMAL_PRIORITY) {
            override fun run() {
                val old = reader.getRDeliveryDataByKey(key)
                val data = try {
                    pullAndStore(key)
                } catch (e: Exception) {
                    setting.getLogger()?.e("RDelivery".getFinalTag(setting.getExtraTagStr()), "requestSingleRemoteData fail", e)
                    listener?.onFail(e.message ?: ReqResultListener.ERROR_MSG_DECODE_FAIL)
                    return
                }
                if (data == null) {
                    listener?.onFail(ReqResultListener.ERROR_MSG_EMPTY_RESULT)
                    return
                }
                val changed = old?.configValue != data.configValue
                listener?.onSuccess(listOf(data), if (old == null) listOf(data) else emptyList(),
                    if (old != null && changed) listOf(data) else emptyList())
            }
        })
    }

    /** Blocking pull of one key: stores the server's entry, or drops the stored one when the server has none. */
    internal fun pullAndStore(key: String): RDeliveryData? {
        val data = RequestManager.pull(setting, listOf(key)).firstOrNull { it.key == key }
        if (data == null) dataStorage.remove(key)
        else dataStorage.putString(key, JSONObject().put("key", data.key).put("value", data.configValue).toString())
        return data
    }

    @JvmOverloads
    fun reportBusinessEvent(
        eventName: String,
        cost: Long = 0,
        errCode: Int = 0,
        params: Map<out String?, Any?> = emptyMap(),
        isRealTime: Boolean = false,
    ) {
        val extInfo = HashMap<String, String>()
        params.forEach { (k, v) -> if (k != null) extInfo[k] = v?.toString() ?: "" }
        reportManager.addReportEvent(eventName, cost, errCode, extInfo, isRealTime)
    }
}
