package com.tencent.rdelivery.util

/** Appends the instance's extra tag, so several RDelivery instances log apart: "Tag_extra". */
fun String.getFinalTag(extraTagStr: String?): String =
    if (extraTagStr.isNullOrEmpty()) this else "${this}_$extraTagStr"
