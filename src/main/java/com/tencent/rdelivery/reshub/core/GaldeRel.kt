/*
 * A ResHub instance as the app uses it (the GaldeRel host API): local resources, the fetched config,
 * single and batch loads, and the RDelivery instance behind them.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.reshub.api.IBatchCallback
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.api.LocalResStatus
import com.tencent.rdelivery.reshub.batch.BatchLoader
import com.tencent.rdelivery.reshub.fetch.toResConfig
import com.tencent.rdelivery.reshub.local.LocalResConfigManager
import com.tencent.rdelivery.reshub.local.LocalResStatusChecker
import com.tencent.rdelivery.reshub.local.LocalResValidator

class GaldeRel internal constructor(
    val rDeliveryInstance: RDelivery,
    private val loader: ResLoader,
    private val localRes: LocalResConfigManager,
    private val validator: LocalResValidator,
) {
    private val statusChecker = LocalResStatusChecker(localRes, rDeliveryInstance, validator)

    /** The local resource, when it is enabled and its files are intact. */
    fun get(resId: String): IRes? = localRes.getLatestResConfig(resId)?.takeIf {
        validator.checkDisabled(it) == null && validator.checkFileInvalid(it) == null
    }

    /** The local resource only when it is the version last fetched from the server. */
    fun getLatest(resId: String): IRes? =
        if (getLocalResStatus(resId) == LocalResStatus.GOOD) localRes.getLatestResConfig(resId) else null

    fun getLocalResStatus(resId: String): LocalResStatus = statusChecker.getStatus(resId)

    fun getFetchedResConfig(resId: String): IRes? =
        rDeliveryInstance.getRDeliveryDataByKey(resId, skipServer = true)?.toResConfig()

    fun load(resId: String, callback: IResCallback) = loader.load(resId, callback, null, true)

    @JvmOverloads
    fun loadLatest(resId: String, callback: IResCallback, forceRequestRemoteConfig: Boolean = true) =
        loader.loadLatest(resId, callback, null, forceRequestRemoteConfig)

    fun batchLoadLatest(resIds: Set<String>, callback: IBatchCallback) = BatchLoader(resIds, callback, loader).loadLatest()
}
