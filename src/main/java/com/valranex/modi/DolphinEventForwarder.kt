/*
 * Turns each native Dolphin listener callback into a named event with a payload map and hands it
 * to DolphinBridge.postEvent. postEvent wraps the event as a type and payload pair and delivers it
 * to Dart on the main thread. The forwarder keeps no state besides its bridge.
 */
package com.valranex.modi

class DolphinEventForwarder(
    private val bridge: DolphinBridge,
) : DolphinNative.Listener {
    override fun onProgress(stage: Int, current: Long, total: Long) {
        // A zero or negative total gives 0.0 instead of dividing by zero. For example, current 50
        // of total 200 gives 0.25. The ratio is not clamped.
        val progress = if (total > 0L) current.toDouble() / total.toDouble() else 0.0
        DolphinBridge.postEvent(
            bridge,
            "progress",
            mapOf(
                "stage" to stage,
                "current" to current,
                "total" to total,
                "progress" to progress,
            ),
        )
    }

    override fun onVersionInfo(
        isNeedUpdate: Boolean,
        isForcedUpdating: Boolean,
        isAppUpdating: Boolean,
        major: Int,
        minor: Int,
        patch: Int,
        build: Int,
        needDownloadSize: Long,
        totalDownloadSize: Long,
    ) {
        DolphinBridge.postEvent(
            bridge,
            "versionInfo",
            mapOf(
                // The same flag is sent under both keys.
                "needUpdate" to isNeedUpdate,
                "isNeedUpdating" to isNeedUpdate,
                "isForcedUpdating" to isForcedUpdating,
                "isAppUpdating" to isAppUpdating,
                "newVersion" to listOf(major, minor, patch, build).joinToString("."),
                "needDownloadSize" to needDownloadSize,
                "totalDownloadSize" to totalDownloadSize,
            ),
        )
    }

    override fun onNoticeInstallApk(apkPath: String) {
        // This event shares the "noticeNextAction" type with onActionMsg, and Dart tells the two
        // apart by the "action" value.
        DolphinBridge.postEvent(
            bridge,
            "noticeNextAction",
            mapOf("apkPath" to apkPath, "action" to "installApk"),
        )
    }

    override fun onActionMsg(actionMessage: String) {
        DolphinBridge.postEvent(
            bridge,
            "noticeNextAction",
            mapOf("action" to "message", "actionMessage" to actionMessage),
        )
    }

    override fun onError(errorCode: Int, errorType: Int) {
        DolphinBridge.postEvent(
            bridge,
            "error",
            mapOf(
                "errorCode" to errorCode,
                "errorType" to errorType,
                "message" to
                    "GCloud Dolphin update failed ($errorCode at stage $errorType).",
            ),
        )
    }

    override fun onSuccess() {
        DolphinBridge.postEvent(bridge, "success", emptyMap<String, Any?>())
    }
}
