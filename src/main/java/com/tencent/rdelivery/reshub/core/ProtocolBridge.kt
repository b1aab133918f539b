/*
 * Thin internal accessors that hand the rest of the package the context, parameters and delegates
 * held by GaldeRelCenter, plus the unpack decision and the default unzip call. The unpack decision
 * checks the config's noNeedUnZip flag first and only then asks the registered unzip policy.
 */
package com.tencent.rdelivery.reshub.core

import android.app.Application
import com.tencent.raft.standard.file.IRFile
import com.tencent.raft.standard.net.IRDownload
import com.tencent.raft.standard.net.IRNetwork
import com.tencent.raft.standard.storage.IRStorage
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.api.IAppInfo
import com.tencent.rdelivery.reshub.api.IResHubVersionDelegate
import com.tencent.rdelivery.reshub.api.ResHubParams

/**
 * ResHub内部Raft框架调用代码
 */
internal fun getContext(): Application{
    return GaldeRelCenter.context
}

/**
 * 获得当前ResHub的配置参数
 */
internal fun getGaldeRelParams(): ResHubParams{
    return GaldeRelCenter.params
}

/**
 * 获得基础存储能力
 */
internal fun getConfigStorage(): IRStorage {
    return GaldeRelCenter.configStorageDelegate
}

/**
 * 获得当前的网络请求能力
 */
internal fun getNetworkRequest(): IRNetwork {
    return GaldeRelCenter.networkDelegate
}

/**
 * 获得解压缩策略判定结果
 */
internal fun needUnzip(appInfo: IAppInfo, config: ResConfig): Boolean{
    //有DeliveryConfig标志位，以标志位为准，不解压
    if (config.noNeedUnZip == 1) {
        // Only a flag of exactly 1 skips the delegate; any other value, such as 0, falls through
        // to it.
        return false
    }
    return GaldeRelCenter.unzipConfigDelegate.needUnzip(appInfo, config)
}

internal fun needUnzip(req: ResLoadRequest): Boolean {
    // A request with no resConfig is treated as not needing unpacking.
    val resConfig = req.resConfig ?: return false
    return needUnzip(req.appInfo, resConfig)
}

/**
 * 使用默认能力解压缩
 * @param path 需要解压的文件路径
 * @param destination 解压到哪个文件路径
 */
internal fun doUnzipWithDefault(
    path: String,
    destination: String,
    overwrite: Boolean = true,
    password: String = "",
): Int{
    // By default this overwrites existing files and passes an empty password; the Int result comes
    // straight from the file delegate.
    return getFileDelegate().unzipFileAtPath(path, destination, overwrite, password)
}

/**
 * 获得Raft框架提供的文件操作能力
 */
private fun getFileDelegate(): IRFile {
    return GaldeRelCenter.fileDelegate
}

/**
 * 获得Raft框架提供的下载能力
 */
internal fun getDownloadDelegate(): IRDownload {
    return GaldeRelCenter.downloadDelegate
}

internal fun getMinVersion(resId: String, appInfo: AppInfo): Int {
    val delegate: IResHubVersionDelegate? = GaldeRelCenter.versionDelegate
    // Without a version delegate the minimum version is 0. The delegate takes appInfo first, then
    // resId.
    return delegate?.getMinVersion(appInfo, resId) ?: 0
}
