/*
 * Process-wide ResHub state: the app context, params and the RAFT services (storage, network, file,
 * download), the unzip and version delegates, and the batch priority switch. init fills it and
 * reports the start-up to RAFT; create builds a GaldeRel over one RDelivery instance.
 */
package com.tencent.rdelivery.reshub.core

import android.app.Application
import com.tencent.raft.standard.file.IRFile
import com.tencent.raft.standard.net.IRDownload
import com.tencent.raft.standard.net.IRNetwork
import com.tencent.raft.standard.storage.IRStorage
import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.reshub.api.IResHubUnzipConfigDelegate
import com.tencent.rdelivery.reshub.api.IResHubVersionDelegate
import com.tencent.rdelivery.reshub.api.ResHubParams
import com.tencent.rdelivery.reshub.coverityreport.CoverityReporter
import com.tencent.rdelivery.reshub.local.LocalResConfigManager
import com.tencent.rdelivery.reshub.local.LocalResValidator

object GaldeRelCenter {
    lateinit var context: Application
    lateinit var params: ResHubParams
    lateinit var configStorageDelegate: IRStorage
    lateinit var networkDelegate: IRNetwork
    lateinit var fileDelegate: IRFile
    lateinit var downloadDelegate: IRDownload
    var unzipConfigDelegate: IResHubUnzipConfigDelegate = DefaultUnzipConfigDelegateImpl()
    var versionDelegate: IResHubVersionDelegate? = null
    /** A 7z decompressor, when the app brings one; without it .7z downloads are kept packed. */
    var sevenZipDecompressor: Any? = null
    var enableBatchPriorityCallDownload = true

    fun init(
        context: Application, params: ResHubParams, storageFactory: IRStorage.IRStorageFactory,
        network: IRNetwork, file: IRFile, download: IRDownload,
    ) {
        val start = System.currentTimeMillis()
        this.context = context
        this.params = params
        configStorageDelegate = storageFactory.createIRStorage("galderel_config")
        networkDelegate = network
        fileDelegate = file
        downloadDelegate = download
        RaftxHelper.reportStartUpInfoToRaft(context, true, System.currentTimeMillis() - start)
    }

    fun create(rDelivery: RDelivery, appInfo: AppInfo): GaldeRel {
        val local = LocalResConfigManager(getConfigStorage(), appInfo.env)
        val validator = LocalResValidator(appInfo)
        val loader = ResLoader(rDelivery, appInfo, local, validator, CoverityReporter(getConfigStorage(), rDelivery))
        return GaldeRel(rDelivery, loader, local, validator)
    }
}
