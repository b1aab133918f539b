/*
 * Decides whether a local resource can be reused instead of downloaded, choosing by
 * needUnzip(req). Plain files must pass FileUtil.checkFileValid against the remote crc32, md5 and
 * size. Archives must match the remote md5 and then pass checkUnzipFilesValid on their unpacked
 * contents. Both return false without a local config, or when called for the other file kind.
 */
package com.tencent.rdelivery.reshub.util

import com.tencent.rdelivery.reshub.FileUtil
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.checkUnzipFilesValid
import com.tencent.rdelivery.reshub.core.getMinVersion
import com.tencent.rdelivery.reshub.core.needUnzip
import com.tencent.rdelivery.reshub.core.ResLoadRequest

/**
 * 检查不需要解压的文件在本地是否已经下载。
 *
 * @param resConfig 资源对应的配置
 * @param config 本地资源的配置
 *
 * @param req 待查找的请求内容
 *
 * @return true表示已经下载，false表示需要下载
 */
fun checkNormalFileDownloaded(resConfig: ResConfig, config: ResConfig?, req: ResLoadRequest): Boolean {
    // 检查是否需要解压, 如果该文件需要解压，不应该在这里调用
    if (needUnzip(req)) {
        // Zip resources always report false here, so callers must send them to
        // checkZipFileDownloaded instead.
        return false
    }

    if (config != null) {
        // 本地文件校验通过则表示已经下载
        return FileUtil.checkFileValid(
            config.local,
            resConfig.crc32,
            resConfig.md5,
            resConfig.size,
            req.validateResFile,
        )
    }

    return false
}

/**
 * 检查需要解压的文件在本地是否已经下载并解压。
 *
 * @param resConfig 资源对应的配置
 * @param config 本地资源的配置
 *
 * @param req 待查找的请求内容
 *
 * @return true表示已经下载并解压，false表示需要下载和解压
 */
fun checkZipFileDownloaded(resConfig: ResConfig, config: ResConfig?, req: ResLoadRequest): Boolean {
    // 检查不需要解压, 不该在这里调用
    if (!needUnzip(req)) {
        return false
    }

    if (config != null) {
        // An md5 mismatch between the remote and local configs means the local copy belongs to a
        // different package, so its extracted files are not checked.
        if (resConfig.md5 != config.md5) {
            return false
        }
        // md5相同时，再校验解压后的文件
        return checkUnzipFilesValid(
            resConfig.innerCrc32, resConfig.innerMd5,
            config.local, true, req.validateResFile,
        )
    }

    return false
}

/**
 * 获取资源对应的最低版本号
 *
 * @param resConfig 资源对应的配置
 * @param req 待查找的请求内容
 */
fun getMinVersion(resConfig: ResConfig, req: ResLoadRequest): Int {
    return getMinVersion(resConfig.id, req.appInfo)
}
