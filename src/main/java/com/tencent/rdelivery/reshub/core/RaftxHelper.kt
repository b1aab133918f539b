/*
 * Reports GaldeRel startup to RAFTMeasure under a fixed component name and version. Crash monitoring
 * is enabled, then the init outcome and its time cost are sent as SLI metrics.
 */
package com.tencent.rdelivery.reshub.core

import android.content.Context
import com.tencent.raft.measure.RAFTMeasure
import com.tencent.raft.measure.config.RAFTComConfig

object RaftxHelper {

    private const val COM_NAME = "Galderel-Android"
    private const val COM_VERSION = "1.8.22-RC04"

    //用作上报SDK的初始化状态
    private val RAFT_COM_CONFIG = RAFTComConfig(COM_NAME, COM_VERSION)
    private const val SLI_INIT_STATUS = "init_success"
    private const val SLI_INIT_COST = "init_cost"

    /**
     * 开启 Crash 监控，并通过 SLI 上报初始化结果和耗时
     * @param context 用于上报的 Context
     */
    fun reportStartUpInfoToRaft(
        context: Context,
        success: Boolean,
        timeCost: Long
    ) {
        // Runs on every call, before the two SLI reports, and uses the same shared component
        // config.
        RAFTMeasure.enableCrashMonitor(context, RAFT_COM_CONFIG)
        // Sli上报初始化结果
        RAFTMeasure.reportSuccess(context, RAFT_COM_CONFIG, SLI_INIT_STATUS, success)
        // 上报SDK初始化耗时
        RAFTMeasure.reportAvg(context, RAFT_COM_CONFIG, SLI_INIT_COST, timeCost)
    }

}
