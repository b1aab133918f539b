/*
 * Runs HttpDNS work as a Function0 chosen by mode and always posts the Flutter reply on the
 * plugin's handler. Mode 0 resolves domain to an IPv4 and IPv6 pair. Domains MsdkBridge marks as
 * QQ use its address lookup, and all others call getHostByNameRecursive on the resolver by
 * reflection after the open id is applied. Any other mode treats domain as an open id, initialises
 * HttpDNS when a context exists and stores the id. The addresses sit in Ref holders that the
 * posted runnable receives.
 */
package app.msdk

import android.content.Context
import android.util.Log
import app.login.NeedLoginRunnable
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

class DnsResolveTask(
    private val context: Context?,
    private val domain: String,
    private val plugin: MsdkLoginPlugin,
    private val result: MethodChannel.Result,
    private val mode: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                val ipv4 = Ref.ObjectRef<String?>()
                // Both addresses start as "0", which is what is reported when there is no context
                // or HttpDNS init fails.
                ipv4.element = "0"
                val ipv6 = Ref.ObjectRef<String?>()
                ipv6.element = "0"
                if (context != null && MsdkBridge.initHttpDns(context)) {
                    val isQqDomain = MsdkBridge.isQqDomain(domain)
                    // QQ domains resolve via GetAddrByName, all others via getHostByNameRecursive.
                    val raw = if (MsdkBridge.isQqDomain(domain)) {
                        MsdkBridge.resolveHostByName(domain)
                    } else {
                        val resolver = MsdkBridge.getHttpDnsResolver()
                        if (resolver == null) {
                            null
                        } else {
                            // The open id is applied before every recursive lookup, not only at
                            // init.
                            MsdkBridge.applyOpenIdToHttpDns()
                            try {
                                val builder = com.tencent.gcloud.httpdns.core.config.HttpUrlBuilder::class.java.getMethod("getDefaultConfigs").invoke(null)
                                val m = resolver::class.java.getMethod(
                                    "getHostByNameRecursive",
                                    String::class.java,
                                    String::class.java,
                                    String::class.java,
                                    Int::class.javaPrimitiveType,
                                    HttpUrlConfigs::class.java,
                                )
                                // The arguments are an empty string, the domain, an empty string,
                                // -1 and the built config; a return value that is not a String
                                // becomes null.
                                m.invoke(resolver, "", domain, "", -1, builder) as? String
                            } catch (t: Throwable) {
                                // A reflection or lookup failure only logs a warning and yields
                                // null, so a reply is still posted.
                                Log.w("CnMsdk", "getHostByNameRecursive($domain) failed: ${t.message}")
                                null
                            }
                        }
                    }
                    // Both lookup paths give one raw value, which is split into the two addresses
                    // here.
                    val parsed = MsdkBridge.parseSemicolonPair(raw)
                    ipv4.element = parsed.first
                    ipv6.element = parsed.second
                    val method = if (isQqDomain) "GetAddrByName" else "Recursive"
                    Log.d("CnMsdk", "resolveHost $domain via $method ipv4=${ipv4.element} ipv6=${parsed.second}")
                }
                // The reply is posted to the handler rather than sent from this thread.
                plugin.handler.post(androidx.fragment.app.e_2(result, ipv4, ipv6, 17))
                return Unit
            }

            else -> {
                if (context != null) {
                    MsdkBridge.initHttpDns(context)
                }
                // In this mode domain carries the open id, and it is stored even when HttpDNS
                // could not be initialised.
                MsdkBridge.setDnsOpenId(domain)
                plugin.handler.post(NeedLoginRunnable(result, 4))
                return Unit
            }
        }
    }

}
