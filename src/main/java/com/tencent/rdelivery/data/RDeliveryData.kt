package com.tencent.rdelivery.data

/** One configuration entry delivered by the RDelivery server: its key and its value text. */
class RDeliveryData(val key: String, val configValue: String?)
