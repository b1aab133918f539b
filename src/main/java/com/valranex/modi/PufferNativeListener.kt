/*
 * Receives callbacks from the Puffer native layer and forwards each one through
 * GCloudPufferBridge.sendEvent as a named event carrying a map of its arguments. It shares state
 * with the bridge that owns it. The init callback takes and clears the bridge's pending initialize
 * result and answers it on the main looper. The download-finish callbacks update the bridge's
 * activeTaskCount. Progress, version and file-list callbacks only emit events.
 */
package com.valranex.modi

import app.bridge.DecrementFloorZero

class PufferNativeListener(
    val bridge: GCloudPufferBridge,
) : PufferNative.Listener {
    override fun onInitProgress(stage: Int, current: Long, total: Long) {
        GCloudPufferBridge.sendEvent(bridge, "initProgress", mapOf("stage" to stage, "current" to current, "total" to total))
    }

    override fun onInitReturn(success: Boolean, errorCode: Int) {
        // Taking and clearing the pending result first means a repeated init callback finds null,
        // so the same Flutter call is never answered twice.
        val result = bridge.pendingInitResult
        bridge.pendingInitResult = null
        GCloudPufferBridge.sendEvent(bridge, "initResult", mapOf("success" to success, "errorCode" to errorCode))
        // The initResult event is still sent when no call is waiting, for example after
        // releaseSession has cleared the pending result.
        if (result == null) return
        // The reply is posted to mainHandler so it reaches Flutter on the main looper, where
        // channel replies belong, whatever thread made this callback.
        bridge.mainHandler.post {
            if (success) {
                result.success(null)
            } else {
                result.error(
                    "PUFFER_INIT_FAILED",
                    "Puffer initialization failed with $errorCode.",
                    mapOf("errorCode" to errorCode),
                )
            }
        }
    }

    override fun onVersionInfo(
        major: Int,
        minor: Int,
        patch: Int,
        build: Int,
        description: String,
        userDefine: String,
    ) {
        GCloudPufferBridge.sendEvent(
            bridge,
            "versionInfo",
            mapOf(
                "version" to "$major.$minor.$patch.$build",
                "description" to description,
                "userDefine" to userDefine,
            ),
        )
    }

    override fun onDownloadProgress(taskId: Long, current: Long, total: Long) {
        GCloudPufferBridge.sendEvent(
            bridge,
            "downloadProgress",
            mapOf("taskId" to taskId, "current" to current, "total" to total),
        )
    }

    override fun onDownloadReturn(taskId: Long, fileId: Long, success: Boolean, errorCode: Int) {
        // Counterpart of the incrementAndGet in downloadFile and downloadDirectory, applied
        // atomically with DecrementFloorZero before the event is sent.
        bridge.activeTaskCount.updateAndGet(DecrementFloorZero())
        GCloudPufferBridge.sendEvent(
            bridge,
            "downloadResult",
            mapOf(
                "taskId" to taskId,
                "fileId" to fileId,
                "success" to success,
                "errorCode" to errorCode,
            ),
        )
    }

    override fun onDownloadBatchProgress(taskId: Long, current: Long, total: Long) {
        GCloudPufferBridge.sendEvent(
            bridge,
            "batchProgress",
            mapOf("taskId" to taskId, "current" to current, "total" to total),
        )
    }

    override fun onDownloadBatchReturn(
        taskId: Long,
        fileId: Long,
        success: Boolean,
        errorCode: Int,
        batchType: Int,
        summary: String,
    ) {
        // Only batchType 0 updates activeTaskCount; any other batchType just emits the event.
        if (batchType == 0) bridge.activeTaskCount.updateAndGet(DecrementFloorZero())
        GCloudPufferBridge.sendEvent(
            bridge,
            "batchResult",
            mapOf(
                "taskId" to taskId,
                "fileId" to fileId,
                "success" to success,
                "errorCode" to errorCode,
                "batchType" to batchType,
                "summary" to summary,
            ),
        )
    }

    override fun onExtractProgress(taskId: Long, current: Long, total: Long) {
        GCloudPufferBridge.sendEvent(
            bridge,
            "extractProgress",
            mapOf("taskId" to taskId, "current" to current, "total" to total),
        )
    }

    /**
     * The status is forwarded as the raw integer, and the bridge does not interpret it.
     */
    override fun onPufferFileListItem(fileName: String, status: Int) {
        GCloudPufferBridge.sendEvent(bridge, "fileListItem", mapOf("fileName" to fileName, "status" to status))
    }

}
