/*
 * Keeps one shared list of in-flight download tasks, filled by taskStart and emptied by
 * taskComplete, so all tasks of a resource can be cancelled by id; the private helpers all
 * synchronize on this object.
 */
package com.tencent.rdelivery.reshub.download

/**
 * 正在下载中的 rn 任务管理
 */
object DownloadingTaskManager {
    private val tasks = mutableListOf<DownloadingTask>()

    @Synchronized
    private fun addTask(task: DownloadingTask) {
        tasks.add(task)
    }

    @Synchronized
    private fun findResTasks(resId: String): List<DownloadingTask> {
        // Matches are copied into a new list, so the caller calls cancel after the lock is
        // released.
        val resourceTasks = mutableListOf<DownloadingTask>()
        for (task in tasks) {
            if (task.resId == resId) {
                resourceTasks.add(task)
            }
        }
        return resourceTasks
    }

    @Synchronized
    private fun removeTask(task: DownloadingTask) {
        // Removal is by identity, so a different task that compares equal stays in the list.
        tasks.removeAll { it === task }
    }


    /**
     * 取消某个资源的下载任务，并返回是否都取消成功
     */
    fun cancelResTasks(resId: String): Boolean {
        val resourceTasks = findResTasks(resId)
        // A resource with no tracked task returns false.
        if (resourceTasks.isEmpty()) return false
        var allCancelable = true
        resourceTasks.forEach {
            if (!it.cancel()) allCancelable = false
        }
        return allCancelable
    }

    /**
     * 内部使用，标记某个任务完成了
     */
    internal fun taskComplete(task: DownloadingTask) {
        removeTask(task)
    }

    /**
     * 内部使用，标记某个任务开始了
     */
    internal fun taskStart(task: DownloadingTask) {
        addTask(task)
    }
}
