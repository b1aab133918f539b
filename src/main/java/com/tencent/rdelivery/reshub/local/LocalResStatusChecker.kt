/*
 * Derives a LocalResStatus for a resource id by pairing the newest local config with the RDelivery
 * entry fetched with skipServer = true. getStatus handles the cases where either side is missing,
 * and compareLocalAndRDConfig orders the two by version when both exist. Any status that relies on
 * the local copy passes through statusWhenLocalValid, where the disabled and invalid-file checks
 * can override it.
 */
package com.tencent.rdelivery.reshub.local

import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.api.LocalResStatus
import com.tencent.rdelivery.reshub.fetch.toResConfig

/**
 * 本地配置状态检查类，用于校验本地配置与远程 RDelivery 配置的比较
 */
class LocalResStatusChecker(
    private val localRes: LocalResConfigManager,
    private val rDelivery: RDelivery,
    private val validator: LocalResValidator
) {

    private fun compareLocalAndRDConfig(
        localConfig: ResConfig,
        rdConfig: ResConfig
    ): LocalResStatus {
        // Equal versions mean the local copy is current, but GOOD still has to pass validation.
        return if (localConfig.version == rdConfig.version) {
            statusWhenLocalValid(LocalResStatus.GOOD, localConfig)
        } else if (localConfig.version < rdConfig.version) {
            // A lower local version, such as 3 against 5, returns NEED_UPDATE without validating
            // the stale local copy.
            LocalResStatus.NEED_UPDATE
        } else {
            statusWhenLocalValid(LocalResStatus.LOCAL_ONLY, localConfig)
        }
    }

    private fun statusWhenLocalValid(status: LocalResStatus, config: ResConfig): LocalResStatus {
        // DISABLED takes precedence over FILE_INVALID, and any non-null result from a check counts
        // as a failure.
        return if (validator.checkDisabled(config) != null) {
            LocalResStatus.DISABLED
        } else {
            if (validator.checkFileInvalid(config) != null) {
                LocalResStatus.FILE_INVALID
            } else {
                status
            }
        }
    }

    /**
     * 校验本地配置与远程 RDelivery 配置的状态。
     *
     * @param resId 资源 id。
     */
    fun getStatus(resId: String): LocalResStatus {
        val localConfig: ResConfig? = localRes.getLatestResConfig(resId)
        val rdConfig = rDelivery.getRDeliveryDataByKey(resId, skipServer = true)?.toResConfig()
        return if (localConfig == null) {
            // 本地没该配置，则检查 RDelivery 是否有配置需要下载
            if (rdConfig == null) {
                LocalResStatus.NOT_EXIST
            } else {
                LocalResStatus.NEED_DOWNLOAD
            }
        } else {
            // With no RDelivery entry, the local config is treated as LOCAL_ONLY and is still
            // validated.
            if (rdConfig == null) {
                statusWhenLocalValid(LocalResStatus.LOCAL_ONLY, localConfig)
            } else {
                compareLocalAndRDConfig(localConfig, rdConfig)
            }
        }
    }
}
