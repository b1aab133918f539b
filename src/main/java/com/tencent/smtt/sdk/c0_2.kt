package com.tencent.smtt.sdk

import flow.ValueCollector
import flow.ValueFlow
import java.security.Provider
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Three roles: the RTSP message target (c, y, A), an AES-CMAC PRF over the key and provider given (e() gives the tag cut to the asked
 * length), and a value flow whose collect hands its current value to the collector.
 */
class c0_2 : ValueFlow, app.subtitle.SubtitleParser {
    private var key: ByteArray? = null
    private var provider: Provider? = null

    @JvmField
    var value: Any? = null

    constructor(key: ByteArray, provider: Provider?) {
        this.key = key
        this.provider = provider
    }

    constructor(value: Any?) {
        this.value = value
    }

    /** RTSP role: c is the session whose messages DispatchTask(13) handles with this as target. */
    @JvmField
    var c: Any? = null

    constructor(session: rtsp.RtspSession) {
        c = session
    }

    /** A DESCRIBE answer (KeysetWrapper kind 29: headers, SDP). */
    fun y(describe: Any) = (c as rtsp.RtspSession).onDescribe(describe)

    /** A PAUSE answer. */
    fun A() = (c as rtsp.RtspSession).onPaused()

    /** AES-CMAC (RFC 4493) of data, first outputLength bytes. */
    fun e(data: ByteArray, outputLength: Int): ByteArray {
        if (outputLength > 16) throw java.security.InvalidAlgorithmParameterException("outputLength too large, max is 16 bytes")
        val cipher = if (provider != null) Cipher.getInstance("AES/ECB/NoPadding", provider) else Cipher.getInstance("AES/ECB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
        val k1 = dbl(cipher.doFinal(ByteArray(16)))
        val k2 = dbl(k1)
        val n = if (data.isEmpty()) 1 else (data.size + 15) / 16
        val complete = data.isNotEmpty() && data.size % 16 == 0
        val last = ByteArray(16)
        val start = (n - 1) * 16
        for (i in 0 until 16) {
            val idx = start + i
            last[i] = when {
                idx < data.size -> (data[idx].toInt() xor (if (complete) k1[i] else k2[i]).toInt()).toByte()
                idx == data.size -> (0x80 xor k2[i].toInt()).toByte()
                else -> k2[i]
            }
        }
        var x = ByteArray(16)
        for (b in 0 until n - 1) {
            for (i in 0 until 16) x[i] = (x[i].toInt() xor data[b * 16 + i].toInt()).toByte()
            x = cipher.doFinal(x)
        }
        for (i in 0 until 16) x[i] = (x[i].toInt() xor last[i].toInt()).toByte()
        return cipher.doFinal(x).copyOf(outputLength)
    }

    private fun dbl(v: ByteArray): ByteArray {
        val out = ByteArray(16)
        for (i in 0 until 16) {
            val next = if (i < 15) (v[i + 1].toInt() and 0xff) ushr 7 else 0
            out[i] = ((v[i].toInt() shl 1) or next).toByte()
        }
        if (v[0].toInt() and 0x80 != 0) out[15] = (out[15].toInt() xor 0x87).toByte()
        return out
    }

    override suspend fun collect(collector: ValueCollector) {
        collector.emit(value)
    }
}
