package com.tencent.rdelivery.reshub.fetch

import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.reshub.ResConfig
import org.json.JSONObject

/** The entry's value is the resource config as JSON; null when absent or unreadable. */
fun RDeliveryData.toResConfig(): ResConfig? =
    configValue?.let { runCatching { ResConfig.fromJson(key, JSONObject(it)) }.getOrNull() }
