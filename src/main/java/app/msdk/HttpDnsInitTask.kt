/*
 * Starts HttpDNS on a background thread unless it is already initialised. Mode 0 only starts a new
 * thread that runs this task in mode 1. Mode 1 tries init and prewarms DNS when init succeeds.
 * delayMillis is passed along only for the log line.
 */
package app.msdk

import android.content.Context
import android.util.Log

class HttpDnsInitTask(
    private val context: Context,
    private val mode: Int,
    private val delayMillis: Long,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                if (!MsdkLoginPlugin.httpDnsInitialized) {
                    // The flag is checked again on the new thread, because another init may finish
                    // in the meantime.
                    Thread(HttpDnsInitTask(context, 1, delayMillis)).start()
                }
            }

            else -> {
                if (!MsdkLoginPlugin.httpDnsInitialized) {
                    Log.i("CnMsdk", "HttpDNS 接入验证：尝试 init (delay=${delayMillis}ms)")
                    if (MsdkBridge.initHttpDns(context)) {
                        MsdkBridge.prefetchHttpDns()
                    } else {
                        Log.w("CnMsdk", "HttpDNS 接入验证：init 未就绪（GCloud/httpdns aar 未就绪？），稍后重试")
                    }
                }
            }
        }
    }

}
