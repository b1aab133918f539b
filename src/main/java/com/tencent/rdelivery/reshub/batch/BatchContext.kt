/*
 * Holds back the download step of each resource in a batch until every unfinished resource has
 * reached it, then wakes the waiting threads in ascending order of download order. Callers report
 * configs through onFetchedConfig, block in onPrepareDownload and report completion through
 * onFinish. All state is touched only inside safeDo under one reentrant lock, which await gives up
 * while a thread sleeps.
 */
package com.tencent.rdelivery.reshub.batch

import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.util.ThreadUtil
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

internal class BatchContext(private val batchResIds: Set<String>) {

    companion object {
        private const val TAG = "BatchContext"
    }

    private val waitingDownloadThread = HashMap<String, Condition>()
    private val finishedResSet = HashSet<String>()
    /**
     * Every batch id starts at 0, so a resource whose config never arrives sorts as order 0.
     */
    private val resDownloadPriorityMap = HashMap<String, Long>()
    private val lock = ReentrantLock()
    /**
     * Set once and never cleared, so there is at most one release and no thread waits after it.
     */
    private var released = false

    init {
        batchResIds.forEach { resId ->
            resDownloadPriorityMap[resId] = 0
        }
    }

    private fun checkReleaseBatchDownload() = safeDo {
        if (released) {
            return@safeDo // 已经触发了释放事件后，不需要再检测了
        }
        // Example: batch {A,B,C} with C finished and A, B waiting gives {A,B} - {A,B} = empty, so
        // the release fires; if B were still fetching, the check returns.
        val unfinishedResSet = batchResIds - finishedResSet
        val allWaitingSet = waitingDownloadThread.keys
        val isAllWaitingResLoad = (unfinishedResSet - allWaitingSet).isEmpty()
        if (!isAllWaitingResLoad) {
            // 还在工作中的任务，等待它
            return@safeDo
        }
        // 触发释放事件
        released = true
        releaseBatchDownload()
    }

    /**
     * Runs on another thread because the caller may be about to await; that thread gets the lock
     * only after the await frees it, so the signal cannot come too early.
     */
    private fun releaseBatchDownload() = ThreadUtil.runInThread("ReleaseBatchDownload") {
        safeDo {
            // Ascending sort: orders A=3 and B=1 wake B first, then A.
            val sortedPriorityList = waitingDownloadThread.keys.sortedBy {
                resDownloadPriorityMap[it] ?: 0
            }.toList()
            LogDebug.i(TAG, "Release Batch Download by Priority: $sortedPriorityList")
            sortedPriorityList.forEach { resId -> releaseDownloadThread(resId) }
        }
    }

    private fun releaseDownloadThread(resId: String) = safeDo {
        val condition = waitingDownloadThread[resId]
        condition?.signalAll()
        waitingDownloadThread.remove(resId)
        LogDebug.i(TAG, "Release Download Thread for $resId")
    }

    private fun safeDo(action: () -> Unit) {
        lock.lock()
        try {
            action()
        } catch (e: Exception) {
            LogDebug.e(TAG, "Safe Lock Action Exception: ${e.message}", e)
        } finally {
            lock.unlock()
        }
    }

    fun onFetchedConfig(resId: String, config: ResConfig) = safeDo {
        resDownloadPriorityMap[resId] = config.downloadOrder
    }

    fun onFinish(resId: String) = safeDo {
        finishedResSet += resId
        checkReleaseBatchDownload()
    }

    fun onPrepareDownload(resId: String) = safeDo {
        if (released || finishedResSet.contains(resId)) {
            return@safeDo // 已经触发了释放事件后，不需要再等待了
        }
        LogDebug.i(TAG, "Download $resId is Waiting... Priority: ${resDownloadPriorityMap[resId]}")
        val condition = waitingDownloadThread.getOrPut(resId) {
            lock.newCondition()
        }
        // The thread registers before the check, so the last thread to arrive counts itself as
        // waiting and triggers the release.
        checkReleaseBatchDownload()
        condition.await()
    }

}
