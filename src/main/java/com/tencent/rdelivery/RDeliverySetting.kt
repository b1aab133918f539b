/*
 * Identity and options of one RDelivery instance; serverUrl is the configuration and report server.
 */
package com.tencent.rdelivery

import android.os.Build
import com.tencent.rdelivery.dependency.AbsLog

class RDeliverySetting @JvmOverloads constructor(
    val appId: String,
    val appKey: String,
    private val systemId: String,
    private val hostAppVersion: String,
    val serverUrl: String,
    val env: String = "release",
    private val logger: AbsLog? = null,
    private val extraTagStr: String = "",
    private val enableDetailLog: Boolean = false,
) {
    fun generateRDeliveryInstanceIdentifier(): String = "${systemId}_${appId}_$env"

    fun generateDataStorageId(): String = "rdelivery_data_${generateRDeliveryInstanceIdentifier()}"

    fun getLogger(): AbsLog? = logger

    fun getEnableDetailLog(): Boolean = enableDetailLog

    fun getExtraTagStr(): String = extraTagStr

    fun getSystemId(): String = systemId

    fun getHostAppVersion(): String = hostAppVersion

    fun getAndroidSystemVersion(): String = Build.VERSION.RELEASE ?: ""
}
