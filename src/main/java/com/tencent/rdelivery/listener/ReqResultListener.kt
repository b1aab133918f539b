/*
 * Declares the callbacks for a configuration fetch request. On success the listener receives the
 * full item list along with the added and updated subsets. On failure it receives a short message
 * string, and the companion object lists known codes for that message.
 */
package com.tencent.rdelivery.listener

import com.tencent.rdelivery.data.RDeliveryData

/**
 * 配置项拉取接口监听器
 */
interface ReqResultListener {
    /**
     * 请求成功
     */
    fun onSuccess(all: List<RDeliveryData>, add: List<RDeliveryData>, update: List<RDeliveryData>)

    /**
     * 请求异常
     */
    fun onFail(msg: String)

    /**
     * The codes are plain lowercase strings, so a caller can compare the onFail message against
     * them with string equality.
     */
    companion object {

        /**
         * 已经被销毁，无法使用
         */
        const val ERROR_MSG_NULL_REF = "null_ref"

        /**
         * 结果为空
         */
        const val ERROR_MSG_EMPTY_RESULT = "empty_result"

        /**
         * 解密失败
         */
        const val ERROR_MSG_DECRYPT_FAIL = "decrypt_fail"

        /**
         * 解码失败
         */
        const val ERROR_MSG_DECODE_FAIL = "decode_fail"

        /**
         * 环境变更，请求信息无效
         */
        const val ERROR_MSG_ENV_CHANGED = "env_changed"

        /**
         * 用户ID变更，请求信息无效
         */
        const val ERROR_MSG_USERID_CHANGED = "userid_changed"

        /**
         * 请求频率太频繁了
         */
        const val ERROR_REQ_FREQ_LIMIT = "req_freq_limit"
    }
}
