package com.tencent.rdelivery.businessreport

import com.tencent.raft.standard.task.IRTask

/** Network task that sends one batch for its manager. */
internal class BatchReportTask(
    val manager: BusinessReportManager,
    private val request: BusinessReportRequest,
    name: String,
    priority: IRTask.Priority,
) : IRTask.Task(name, priority) {
    override fun run() = request.send()
}
