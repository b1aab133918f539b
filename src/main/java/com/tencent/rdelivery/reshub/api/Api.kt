/*
 * ResHub's public API types: a loaded resource, load errors, callbacks, app info, delegates, params.
 */
package com.tencent.rdelivery.reshub.api

import com.tencent.rdelivery.reshub.ResConfig

interface IRes {
    val id: String
    val version: Int
    val taskId: String
    val md5: String
    val size: Long
    val fileExtra: String
    val local: String?
    val originLocal: String?
}

interface IResLoadError {
    fun code(): Int
    fun message(): String?
}

interface IResCallback {
    fun onComplete(success: Boolean, res: IRes?, error: IResLoadError)
    fun onProgress(progress: Float)
}

interface IBatchCallback {
    fun onProgress(finishCount: Int, totalCount: Int, progress: Float)
    fun onComplete(isAllSuccess: Boolean, resMap: Map<String, IRes>, errorMap: Map<String, IResLoadError>)
}

interface IAppInfo {
    val appId: String
    val appKey: String
    val env: String
    val appVersion: String
}

/** Whether a downloaded resource is unpacked. */
interface IResHubUnzipConfigDelegate {
    fun needUnzip(appInfo: IAppInfo, config: ResConfig): Boolean
}

/** The lowest resource version the app accepts. */
interface IResHubVersionDelegate {
    fun getMinVersion(appInfo: IAppInfo, resId: String): Int
}

/** validateResFile: check md5/crc32 of downloads and local files; downloadDir: where resources go. */
class ResHubParams(val validateResFile: Boolean = true, val downloadDir: String)

enum class LocalResStatus { NOT_EXIST, NEED_DOWNLOAD, NEED_UPDATE, GOOD, LOCAL_ONLY, DISABLED, FILE_INVALID }

fun Set<String>.filterEmptyString(): Set<String> = filterTo(LinkedHashSet()) { it.isNotEmpty() }
