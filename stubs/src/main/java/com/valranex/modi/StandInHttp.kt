// Shared by the Dolphin and Puffer native-library stand-ins: their servers are reached over plain HTTP.
package com.valranex.modi

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

internal object StandInHttp {
    /** GET "http://" + address (the SDKs take host/path without a scheme); throws on a non-200. */
    fun get(address: String): String = open(address).inputStream.use { it.readBytes().toString(Charsets.UTF_8) }

    /** Downloads to target, reporting (done, total) after each chunk; false stops it (cancelled). */
    fun download(address: String, target: File, progress: (Long, Long) -> Boolean): Boolean {
        val conn = open(address)
        val total = conn.contentLengthLong
        target.parentFile?.mkdirs()
        val part = File(target.path + ".part")
        var done = 0L
        conn.inputStream.use { input ->
            part.outputStream().use { out ->
                val buf = ByteArray(16 * 1024)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    done += n
                    if (!progress(done, if (total > 0) total else done)) {
                        part.delete()
                        return false
                    }
                }
            }
        }
        return part.renameTo(target)
    }

    private fun open(address: String): HttpURLConnection {
        val url = if (address.contains("://")) address else "http://$address"
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 10_000
        conn.readTimeout = 10_000
        if (conn.responseCode != 200) {
            conn.disconnect()
            throw java.io.IOException("HTTP ${conn.responseCode} for $url")
        }
        return conn
    }
}
