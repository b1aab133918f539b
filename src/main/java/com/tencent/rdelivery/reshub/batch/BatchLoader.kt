/*
 * Runs one ResLoader operation over a set of resource ids and merges the per-item callbacks into
 * one batch result. Each entry point first rebuilds the pending set and the progress map from the
 * non-empty ids. It then starts one call per id with a BatchItemCallback, which routes back into
 * the synchronized onItemFinish and onItemProgress. When the pending set becomes empty, the
 * collected results and errors go out through doUserBatchCompleteCallback. The load variants can
 * also share one BatchContext, so downloads are released by priority.
 */
package com.tencent.rdelivery.reshub.batch

import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.api.IBatchCallback
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.api.IResLoadError
import com.tencent.rdelivery.reshub.api.filterEmptyString
import com.tencent.rdelivery.reshub.core.GaldeRelCenter
import com.tencent.rdelivery.reshub.core.ResLoader
import com.tencent.rdelivery.reshub.util.doUserBatchCompleteCallback

/**
 * 批量加载器
 */
class BatchLoader internal constructor(
    private val resIds: Set<String>, private val batchCallback: IBatchCallback?,
    private val loader: ResLoader, private val resAndTaskIds: Map<String, Long> = emptyMap()
) {

    companion object {
        private const val TAG = "GaldeRelBatchLoader"
    }

    /**
     * Turns false at the first item that fails or returns no resource, and stays false for the rest of
     * that batch.
     */
    private var isAllSuccess = true
    private val pendingResIds = HashSet<String>()
    private val resultMap = HashMap<String, IRes>()
    private val errorMap = HashMap<String, IResLoadError>()
    private val progressMap = HashMap<String, Float>()

    inner class BatchItemCallback(val resId: String) : IResCallback {
        override fun onComplete(success: Boolean, res: IRes?, error: IResLoadError) =
            onItemFinish(resId, success, res, error)

        override fun onProgress(progress: Float) = onItemProgress(resId, progress)
    }

    /**
     * Returns null when the priority flag is off, and the loader then gets no context.
     */
    private fun createBatchContext(batchResIds: Set<String>): BatchContext? {
        if (!GaldeRelCenter.enableBatchPriorityCallDownload) {
            return null // 不启用优先级调用下载，不需要构建上下文
        }
        return BatchContext(batchResIds)
    }

    @Synchronized
    private fun checkAllFinished() {
        if (pendingResIds.isNotEmpty()) {
            return
        }
        batchCallback?.doUserBatchCompleteCallback(isAllSuccess, resultMap, errorMap)
    }

    @Synchronized
    private fun onItemFinish(resId: String, success: Boolean, res: IRes?, error: IResLoadError) {
        // A reported success with a null resource still counts as a failure and records the error;
        // any non-null resource is stored, even on failure.
        val resSuccess = success && res != null
        isAllSuccess = isAllSuccess && resSuccess
        if (!resSuccess) {
            errorMap[resId] = error
        }
        res?.let { resultMap[resId] = it }
        pendingResIds.remove(resId)
        LogDebug.i(
            TAG,
            "Batch Item($resId) Finished. Success: $success ErrorCode: ${error.code()}, ${error.message()}"
        )
        checkAllFinished()
    }

    @Synchronized
    private fun onItemProgress(resId: String, progress: Float) {
        progressMap[resId] = progress
        val totalCount = progressMap.size
        if (totalCount == 0) {
            return
        }
        // Mean over all items: progress values of 1.0, 0.5 and 0 give 0.5. finishCount is the
        // number of items no longer pending, for example 1 of 3.
        val currentProgress = progressMap.values.sum() / totalCount
        val finishCount = totalCount - pendingResIds.size
        batchCallback?.onProgress(finishCount, totalCount, currentProgress)
    }

    @Synchronized
    private fun prepareLoadingResIds(): Set<String> {
        // Empty ids are dropped before any tracking starts. All tracking state is rebuilt so that
        // only this call's ids count toward completion, progress and the batch result.
        val targetResIds = resIds.filterEmptyString()
        isAllSuccess = true
        resultMap.clear()
        errorMap.clear()
        pendingResIds.clear()
        pendingResIds += targetResIds
        progressMap.clear()
        targetResIds.forEach { progressMap[it] = 0F }
        return targetResIds
    }

    /**
     * 批量获取所有资源配置
     */
    fun fetchConfig() {
        val loadIds = prepareLoadingResIds()
        LogDebug.i(TAG, "Start Batch Fetch Config($loadIds)...")
        // Each item gets its own callback bound to its id, so its result and progress are stored
        // under that key.
        loadIds.forEach { resId -> loader.fetchConfig(resId, BatchItemCallback(resId)) }
    }

    /**
     * 批量加载所有资源
     */
    fun load(isBackground: Boolean = true) {
        val loadIds = prepareLoadingResIds()
        LogDebug.i(TAG, "Start Batch Load($loadIds)...")
        createBatchContext(loadIds).let { context ->
            loadIds.forEach { resId ->
                loader.load(resId, BatchItemCallback(resId), context, isBackground)
            }
        }
    }

    /**
     * 批量加载所有资源的最新版本
     */
    fun loadLatest(isBackground: Boolean = true) {
        val loadIds = prepareLoadingResIds()
        LogDebug.i(TAG, "Start Batch Load Latest($loadIds)...")
        createBatchContext(loadIds).let { context ->
            loadIds.forEach { resId ->
                loader.loadLatest(resId, BatchItemCallback(resId), context, isBackground = isBackground)
            }
        }
    }

    /**
     * 批量加载所有资源的指定版本
     */
    fun loadSpecific(isBackground: Boolean = true) {
        val loadIds = prepareLoadingResIds()
        // Keeps the iteration order of resAndTaskIds but only ids that survived filtering, and the
        // context covers just these ids.
        val loadMap = LinkedHashMap<String, Long>()
        resAndTaskIds.forEach { (resId, taskId) ->
            if (loadIds.contains(resId)) {
                loadMap[resId] = taskId
            }
        }
        LogDebug.i(TAG, "Start Batch Load Task($loadMap)...")
        createBatchContext(loadMap.keys).let { context ->
            loadMap.forEach { (resId, taskId) ->
                loader.loadSpecific(resId, taskId, BatchItemCallback(resId), context, isBackground)
            }
        }
    }

    /**
     * 批量预加载所有资源的最新版本
     */
    fun preloadLatest(isBackground: Boolean = true) {
        val loadIds = prepareLoadingResIds()
        LogDebug.i(TAG, "Start Batch Preload Latest($loadIds)...")
        // Like fetchConfig, this passes no BatchContext to the loader.
        loadIds.forEach { resId -> loader.preloadLatest(resId, BatchItemCallback(resId), isBackground) }
    }

}
