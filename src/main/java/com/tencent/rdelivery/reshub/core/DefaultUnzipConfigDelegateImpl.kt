/*
 * Decides whether a downloaded resource is unpacked, based only on the download URL's ending and
 * whether a 7z decompressor is registered.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.api.IAppInfo
import com.tencent.rdelivery.reshub.api.IResHubUnzipConfigDelegate

/**
 * @Description  解压缩策略
 */
class DefaultUnzipConfigDelegateImpl : IResHubUnzipConfigDelegate {

    /**
     * The suffix match is case-sensitive, so a URL ending in ".ZIP" returns false.
     */
    override fun needUnzip(appInfo: IAppInfo, config: ResConfig): Boolean {
        // 支持zip格式；7z格式仅在提供了7z解压器时解压
        return (config.downloadUrl.endsWith(".zip")
                || (config.downloadUrl.endsWith(".7z") && GaldeRelCenter.sevenZipDecompressor != null))
    }
}
