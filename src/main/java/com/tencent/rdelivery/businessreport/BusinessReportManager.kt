/*
 * Queues business report events in local storage and uploads them in batches on a timer. Each
 * event is saved under its uuid in a per-instance storage, which also holds the report config
 * under one extra key. The main-thread handler posts reportRunnable, which moves the batch work to
 * an IO task. That task loads up to maxBatchSize events, drops ones retried too often, raises
 * retry counts and starts a network task. On success the sent events are deleted, the server's
 * config is saved and another delayed run is scheduled if entries remain, while isReporting keeps
 * batches from overlapping.
 */
package com.tencent.rdelivery.businessreport

import android.os.Handler
import android.os.Looper
import com.tencent.raft.standard.storage.IRStorage
import com.tencent.raft.standard.task.IRTask
import com.tencent.rdelivery.DependencyInjector
import com.tencent.rdelivery.RDeliverySetting
import com.tencent.rdelivery.util.getFinalTag
import org.json.JSONObject
import java.util.UUID

class BusinessReportManager(
    private val dependencyInjector: DependencyInjector,
    private val setting: RDeliverySetting,
) {
    companion object {
        private const val INITIAL_DELAY = 5000L// 5秒
        private const val STORAGE_ID_PREFIX_BUSINESS_REPORT_DATA = "busi_report_data_"
        private const val STORAGE_KEY_PREFIX_REPORT_CONFIG = "key_report_config_"
    }

    /**
     * Set on the IO task before a batch is sent and cleared on the empty-batch path and in both
     * listener callbacks; it is volatile because different worker threads read and write it.
     */
    @Volatile
    var isReporting: Boolean = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main looper only to hand the batch work to an IO task, so storage reads are
     * moved off the main thread.
     */
    private val reportRunnable: Runnable = object : Runnable {
        override fun run() {
            setting.getLogger()?.d(
                "RDelivery_BRManager".getFinalTag(setting.getExtraTagStr()),
                "reportRunnable called"
            )
            dependencyInjector.taskInterface.startTask(
                IRTask.TaskType.IO_TASK,
                object : IRTask.Task("triggerBatchReport", IRTask.Priority.NORMAL_PRIORITY) {
                    override fun run() {
                        triggerBatchReport()
                    }
                }
            )
        }
    }
    private var eventMsgStorage: IRStorage
    private var reportConfigKey: String
    private var reportConfig: ReportConfig

    init {
        // Both the storage id and the config key include the instance identifier, so separate
        // RDelivery instances keep separate queues and configs.
        val storageId = "$STORAGE_ID_PREFIX_BUSINESS_REPORT_DATA${setting.generateRDeliveryInstanceIdentifier()}"
        eventMsgStorage = dependencyInjector.storageFactory.createIRStorage(storageId)
        reportConfigKey = "$STORAGE_KEY_PREFIX_REPORT_CONFIG${setting.generateRDeliveryInstanceIdentifier()}"
        // An empty string means no saved config, which falls back to ReportConfig defaults.
        val configJsonStr: String? = eventMsgStorage.getString(reportConfigKey, "")
        if (configJsonStr.isNullOrEmpty()) {
            reportConfig = ReportConfig()
        } else {
            reportConfig = ReportConfig(configJsonStr)
        }
        // 首次启动时延迟 5 秒
        handler.postDelayed(reportRunnable, INITIAL_DELAY)
        setting.getLogger()?.d("RDelivery_BRManager", "init reportConfig = ${reportConfig.toJsonString()}")
    }

    private fun deleteEvent(event: EventMsg) {
        eventMsgStorage.remove(event.uuid)//删除本地存储
    }

    private fun loadAllEvents(batchSize: Int): List<EventMsg> {
        // Skips the config key and null keys, and mapNotNull drops missing or unparseable entries,
        // which stay in storage. The sequence stops after batchSize parsed events, so with
        // batchSize 10 and 25 stored events only the first 10 found are returned.
        return (eventMsgStorage.allKeys() ?: arrayOf()).asSequence()
            .filter { it != reportConfigKey && it != null }
            .mapNotNull { key ->
                eventMsgStorage.getString(key, null)?.let { jsonString ->
                    runCatching { EventMsg.fromJson(JSONObject(jsonString)) }.getOrNull()
                }
            }.take(batchSize).toList()
    }

    private fun saveEvent(event: EventMsg) {
        eventMsgStorage.putString(event.uuid, event.toJsonObject().toString())
    }

    // 延迟触发上报
    private fun scheduleDelayedReport() {
        // Removing first makes repeated calls debounce, so each new event pushes the upload
        // reportDelay ms further out instead of stacking runnables.
        handler.removeCallbacks(reportRunnable)
        handler.postDelayed(reportRunnable, reportConfig.reportDelay)
    }

    // 触发批量上报
    private fun triggerBatchReport() {
        // A batch still in flight makes this call a no-op; its events stay stored and are picked
        // up by the reschedule after a successful response.
        if (isReporting) {
            setting.getLogger()?.d(
                "RDelivery_BRManager".getFinalTag(setting.getExtraTagStr()),
                "triggerBatchReport return for last task not finish "
            ); return
        }

        isReporting = true
        val events: MutableList<EventMsg> = loadAllEvents(reportConfig.maxBatchSize).toMutableList()

        // 过滤超过失败重试过5次的事件
        events.iterator().apply {
            while (hasNext()) {
                val event = next()
                if (event.retryCount >= 5) {
                    deleteEvent(event)
                    remove()
                }
            }
        }

        // Even with an empty batch, leftover keys other than the config trigger another delayed
        // attempt. Such keys can be unparseable entries, or events beyond this batch when every
        // loaded one was dropped for retries.
        if (events.isEmpty()) {
            isReporting = false
            setting.getLogger()
                ?.d("RDelivery_BRManager".getFinalTag(setting.getExtraTagStr()), "triggerBatchReport return for empty events ")
            // 存储中仍有待上报事件时继续延迟上报
            if ((eventMsgStorage.allKeys() ?: arrayOf()).any { it != reportConfigKey }) {
                scheduleDelayedReport()
            }
            return
        }

        val allEventJsonString = events.joinToString(", ") { it.eventName }
        setting.getLogger()?.d(
            "RDelivery_BRManager".getFinalTag(setting.getExtraTagStr()),
            "Starting batch report for events: $allEventJsonString"
        )

        //上报之前增加retry_count
        for (event in events) {
            // The raised count is persisted before sending, so a failed or interrupted request
            // still counts as an attempt; the events list itself keeps the loaded objects.
            EventMsg(event).apply {
                retryCount += 1
                saveEvent(this)
            }
        }

        val responseListener = object : BusinessReportResultListener {
            override fun onSuccess(code: Int?, subCode: Int?, responseFiled: Map<String, String>?) {
                setting.getLogger()?.d("RDelivery_BRManager".getFinalTag(setting.getExtraTagStr()),"reportBusinessEvent, batch onSuccess")

                // The response's code, subCode and fields update the config first, so later
                // batches and sampling use the new values, and the result is persisted under
                // reportConfigKey.
                updateReportConfig(code, subCode, responseFiled)
                //删除本地存储
                for (rsp in events) {
                    deleteEvent(rsp)
                }
                val remainingKeys = eventMsgStorage.allKeys() ?: arrayOf()
                // The flag is cleared before rescheduling so the next run is not rejected as still
                // in progress.
                isReporting = false
                if (remainingKeys.any { it != reportConfigKey }) {
                    scheduleDelayedReport()
                }
            }

            // On failure nothing is deleted or rescheduled; the events stay stored with their
            // raised retry count until a new event, or the init delay after a restart, schedules
            // another run.
            override fun onFail(err: Int, reason: String) {
                isReporting = false
                setting.getLogger()?.d("RDelivery_BRManager".getFinalTag(setting.getExtraTagStr()),
                    "reportBusinessEvent, batch onFail, err: $err, reason: $reason"
                )
            }
        }

        val batchReportRequest = BusinessReportRequest.RequestHandler.createRequest(
            events,
            responseListener,
            setting
        )
        val reportTask = BatchReportTask(
            this@BusinessReportManager,
            batchReportRequest,
            "reportBusinessEvent",
            IRTask.Priority.NORMAL_PRIORITY
        )
        // isReporting stays true until the listener reports back.
        dependencyInjector.taskInterface.startTask(IRTask.TaskType.NETWORK_TASK, reportTask)
    }

    private fun updateReportConfig(code: Int?, subCode: Int?, responseFiled: Map<String, String>?) {
        reportConfig.update(code, subCode, responseFiled)
        eventMsgStorage.putString(reportConfigKey, reportConfig.toJsonString())
    }

    fun addReportEvent(
        event: String,
        cost: Long,
        errCode: Int,
        extInfo: Map<String, String>,
        isRealTime: Boolean
    ) {
        //判断是否命中采样率
        val samplingCount = runCatching { reportConfig.samplingMap[event]?.toInt() ?: 1 }.getOrDefault(1)
        // samplingMap holds a count N per event name, and the event is kept only when a draw from
        // 0 until N yields 0. For example, N = 4 keeps about one event in four. A missing or
        // non-numeric entry defaults to 1, which always keeps the event, and N of 0 or below drops
        // it.
        val isHitSampling = if (samplingCount <= 0) {
            false
        } else {
            val randomNum = (0..<samplingCount).random()
            setting.getLogger()?.d(
                "RDelivery_BRManager",
                "addReportEvent isHitSampling,event = $event, count = $samplingCount, randomNum = $randomNum"
            )
            randomNum == 0
        }
        if (!isHitSampling) {
            setting.getLogger()
                ?.d("RDelivery_BRManager", "addReportEvent return for not hit sampling,event: $event")
            return
        }

        val eventMsg = EventMsg().apply {
            this.eventName = event
            this.uuid = UUID.randomUUID().toString()
            this.systemId = setting.getSystemId()
            this.appVer = setting.getHostAppVersion()
            this.sysVer = setting.getAndroidSystemVersion()
            this.eventTime = System.currentTimeMillis()
            this.sdkVer = "1.3.38-RC02"
            this.netType = dependencyInjector.netInterface.getNetworkStatus().value
            this.cost = cost
            // Stores the N used, so each saved event carries the 1/N rate it was sampled at.
            this.sampling = samplingCount
            this.errCode = errCode
            this.extInfo.putAll(extInfo)
        }

        addReportEvent(eventMsg, isRealTime)
    }

    private fun addReportEvent(event: EventMsg, isRealTime: Boolean) {
        setting.getLogger()?.d(
            "RDelivery_BRManager".getFinalTag(setting.getExtraTagStr()),
            "addReportEvent called"
        )
        // Saving and scheduling run on an IO task, so the caller does no storage work.
        dependencyInjector.taskInterface.startTask(
            IRTask.TaskType.IO_TASK,
            object : IRTask.Task("addReportEvent", IRTask.Priority.NORMAL_PRIORITY) {
                override fun run() {
                    saveEvent(event)

                    // Real-time events cancel any pending delayed run and post one at once; other
                    // events only restart the reportDelay timer.
                    if (isRealTime) {
                        handler.removeCallbacks(reportRunnable)
                        handler.post(reportRunnable)
                    } else {
                        scheduleDelayedReport()
                    }
                }
            }
        )
    }
}
