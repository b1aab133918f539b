package com.tencent.rdelivery.reshub.local

import com.tencent.rdelivery.reshub.FileUtil
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.api.IResLoadError
import com.tencent.rdelivery.reshub.checkUnzipFilesValid
import com.tencent.rdelivery.reshub.core.AppInfo
import com.tencent.rdelivery.reshub.core.ResLoadError
import com.tencent.rdelivery.reshub.core.getGaldeRelParams
import com.tencent.rdelivery.reshub.core.needUnzip

/** Checks of a local resource; each returns the error, or null when it passes. */
class LocalResValidator(private val appInfo: AppInfo) {
    fun checkDisabled(config: ResConfig): IResLoadError? =
        if (config.close == 1) ResLoadError(ResLoadError.DISABLED, "resource ${config.id} is disabled") else null

    fun checkFileInvalid(config: ResConfig): IResLoadError? {
        val validate = getGaldeRelParams().validateResFile
        val ok = if (needUnzip(appInfo, config)) {
            checkUnzipFilesValid(config.innerCrc32, config.innerMd5, config.local, true, validate)
        } else {
            FileUtil.checkFileValid(config.local, config.crc32, config.md5, config.size, validate)
        }
        return if (ok) null else ResLoadError(ResLoadError.FILE_INVALID, "local file of ${config.id} is invalid")
    }
}
