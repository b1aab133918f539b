package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.api.IResLoadError

/** A load outcome: code 0 is success. */
class ResLoadError(private val code: Int, private val message: String?) : IResLoadError {
    override fun code() = code
    override fun message() = message

    companion object {
        const val SUCCESS = 0
        const val CONFIG_NOT_FOUND = 1001
        const val FETCH_FAILED = 1002
        const val DOWNLOAD_FAILED = 1003
        const val VERIFY_FAILED = 1004
        const val UNZIP_FAILED = 1005
        const val DISABLED = 1006
        const val VERSION_TOO_LOW = 1007
        const val TASK_MISMATCH = 1008
        const val FILE_INVALID = 1009
        val OK = ResLoadError(SUCCESS, null)
    }
}
