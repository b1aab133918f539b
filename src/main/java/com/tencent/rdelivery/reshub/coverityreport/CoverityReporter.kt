/*
 * Decides, per resource, whether a pull, download or load should be sent as an RDelivery business
 * event, and records what was last sent in a CoverityInfo kept in storage. Each public method
 * loads that resource's record and passes its own kind's last task id, version and time to
 * checkIfCoveredReportNeed, which runs the first and/or daily callbacks. The record is saved only
 * when something was scheduled. The three kinds use separate fields, so reporting a pull never
 * changes when a load is reported again.
 */
package com.tencent.rdelivery.reshub.coverityreport

import com.tencent.raft.standard.storage.IRStorage
import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.galderel.coverityreport.CoverityInfo
import com.tencent.rdelivery.reshub.LogDebug
import java.util.Calendar

/**
 * rDelivery 资源上报
 * ReportRule 逻辑
 * 1. 覆盖率每天上报一次
 * 2. 如果 task_id 发生变化，立即上报一次；如果是相同的，则隔天上报一次
 */
class CoverityReporter(val storage: IRStorage, val rDelivery: RDelivery?) {
    private val TAG = "CoverityReporter"
    private val EVENT_FIRST_PULL = "rn-pull" // 首次拉取
    private val EVENT_FIRST_DOWNLOAD = "rn-download" // 首次下载
    private val EVENT_FIRST_LOAD = "rn-load" // 首次加载
    private val EVENT_DAILY_PULL = "rn-pull-s" // 每日拉取
    private val EVENT_DAILY_DOWANLOAD = "rn-download-s" // 每日下载
    private val EVENT_DAILY_LOAD = "rn-load-s" // 每日加载
    private val KEY_TASK_ID = "task_id"
    private val KEY_RES_VERSION = "res_ver"

    /**
     * Returns true when either callback ran. A changed task id or version runs both callbacks; an
     * unchanged pair runs only the daily one, and only when a stored time exists on an earlier
     * calendar day. Example: last t1/3 stored yesterday, called with t1/3 gives daily only; with
     * t2/3 gives both; with t2/3 again the same day gives nothing.
     */
    private fun checkIfCoveredReportNeed(
        taskId: String,
        version: Int,
        lastTaskId: String,
        lastVersion: Int,
        lastTime: Long,
        onFirst: (String, Int) -> Unit,
        onDaily: (String, Int) -> Unit
    ): Boolean {
        var scheduleFirst = false
        var scheduleDaily = false

        if (taskId == lastTaskId && version == lastVersion) {
            // A zero time means no report time was stored, so an unchanged pair is not reported
            // daily.
            if (lastTime != 0L && !isTimestampToday(lastTime)) {
                // 隔天上报
                scheduleDaily = true
            }
        } else {
            // 首次上报
            scheduleFirst = true

            // 首次同时上报每日
            scheduleDaily = true
        }

        if (scheduleFirst) {
            onFirst(taskId, version)
        }
        if (scheduleDaily) {
            onDaily(taskId, version)
        }

        return scheduleFirst || scheduleDaily
    }


    private fun eventReport(
        event: String,
        taskId: String,
        version: Int,
    ) {
        // 如果 task_id 为空，且 version 为 0，则不上报
        if (taskId.isEmpty() && version == 0) {
            return
        }

        val reportParams = mapOf<String, String?>(
            KEY_TASK_ID to taskId,
            KEY_RES_VERSION to version.toString()
        )
        // With a null rDelivery nothing is sent, but the log line below still runs.
        rDelivery?.reportBusinessEvent(event, params = reportParams)
        LogDebug.i(
            TAG,
            "eventReport, Report event: $event with params: $reportParams"
        )
    }

    /**
     * 时间戳是否是今天
     */
    private fun isTimestampToday(time: Long): Boolean {
        // Both calendars use the default time zone, so today means the device's local day; year
        // and day-of-year together tell apart the same date in different years.
        val now = Calendar.getInstance()
        now.timeInMillis = System.currentTimeMillis()

        val target = Calendar.getInstance()
        target.timeInMillis = time

        return now.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * 资源下载上报
     */
    fun reportResDownloaded(resId: String, taskId: String, version: Int) {
        // Only the download fields of the record are compared and updated here.
        val info = CoverityInfo.load(storage, resId)
        val shouldReport = checkIfCoveredReportNeed(
            taskId,
            version,
            info.lastDownloadReportTaskId,
            info.lastDownloadReportVersion,
            info.lastDownloadReportTime,
            { taskId: String, version: Int ->
                eventReport(EVENT_FIRST_DOWNLOAD, taskId, version)
            }, { taskId: String, version: Int ->
                eventReport(EVENT_DAILY_DOWANLOAD, taskId, version)
            }
        )

        // Saving only after a scheduled report keeps the stored time at the last real report,
        // which is what limits daily reports to once per calendar day.
        if (shouldReport) {
            // 如果是 taskId 和 version 为空，则删除 save
            if (taskId.isEmpty() && version == 0) {
                // eventReport sent nothing for an empty task id with version 0, so the record is
                // reset instead of storing that pair.
                info.reset()
            } else {
                info.apply {
                    lastDownloadReportTaskId = taskId
                    lastDownloadReportVersion = version
                    lastDownloadReportTime = System.currentTimeMillis()
                }
            }

            CoverityInfo.save(storage, resId, info)
        }
    }

    /**
     * 资源加载上报
     */
    fun reportResLoaded(resId: String, taskId: String, version: Int) {
        // Same flow as reportResDownloaded, using the load fields and load events.
        val info = CoverityInfo.load(storage, resId)
        val shouldReport = checkIfCoveredReportNeed(
            taskId,
            version,
            info.lastLoadReportTaskId,
            info.lastLoadReportVersion,
            info.lastLoadReportTime,
            { taskId: String, version: Int ->
                eventReport(EVENT_FIRST_LOAD, taskId, version)
            }, { taskId: String, version: Int ->
                eventReport(EVENT_DAILY_LOAD, taskId, version)
            }
        )

        if (shouldReport) {
            // 如果是 taskId 和 version 为空，则删除 save
            if (taskId.isEmpty() && version == 0) {
                info.reset()
            } else {
                info.apply {
                    lastLoadReportTaskId = taskId
                    lastLoadReportVersion = version
                    lastLoadReportTime = System.currentTimeMillis()
                }
            }

            CoverityInfo.save(storage, resId, info)
        }
    }


    /**
     * Same flow as the other two methods, using the pull fields and pull events.
     */
    fun reportResPulled(resId: String, taskId: String, version: Int) {
        val info = CoverityInfo.load(storage, resId)
        val shouldReport = checkIfCoveredReportNeed(
            taskId,
            version,
            info.lastPullReportTaskId,
            info.lastPullReportVersion,
            info.lastPullReportTime,
            { taskId: String, version: Int ->
                eventReport(EVENT_FIRST_PULL, taskId, version)
            }, { taskId: String, version: Int ->
                eventReport(EVENT_DAILY_PULL, taskId, version)
            }
        )

        if (shouldReport) {
            // 如果是 taskId 和 version 为空，则删除 save
            if (taskId.isEmpty() && version == 0) {
                info.reset()
            } else {
                info.apply {
                    lastPullReportTaskId = taskId
                    lastPullReportVersion = version
                    lastPullReportTime = System.currentTimeMillis()
                }
            }

            CoverityInfo.save(storage, resId, info)
        }
    }
}
