/*
 * Gathers device identifiers for a MethodChannel call and posts the answer back through the
 * plugin's handler. kind 0 only runs HTTP DNS setup and posts its boolean. Any other kind builds a
 * map: it enables collection, with sensitive collection only after privacy consent, and then asks
 * VendorManager for the OAID with a 12-second wait. If that yields nothing it polls TDataMaster,
 * and finally it reads the configured channel ID. Each step catches its own Throwable, so a
 * failing source only leaves its key out. The call blocks on the latch and on sleeps for up to
 * about 17 seconds before posting.
 */
package app.msdk

import android.content.Context
import android.util.Log

import app.rtsp.dispatch.BooleanResultTask
import app.bridge.ResultDeliveryTask

import com.syrotro.gcloud.msdk.api.tools.MSDKTools
import com.tencent.tdm.oaid2.IVendorCallback

import io.flutter.plugin.common.MethodChannel

import java.util.LinkedHashMap

import unnamed.LogAndStringUtil

/** 采集 OAID（先 VendorManager，失败时 TDataMaster 多轮重试）与 flyEagleLoginChannel，经 handler 回传。 */
class DeviceIdCollector(
    @JvmField val context: Context?,
    @JvmField val plugin: MsdkLoginPlugin,
    @JvmField val result: MethodChannel.Result,
    @JvmField val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                val ok = context != null && MsdkBridge.initHttpDns(context)
                plugin.handler.post(BooleanResultTask(result, 1, ok))
            }

            else -> {
                // Insertion order puts androidOaid before flyEagleLoginChannel, and a key is
                // absent when its value could not be obtained.
                val map = LinkedHashMap<String, Any>()
                // Without consent, sensitive collection stays off but the rest of the gathering
                // still runs.
                if (MsdkLoginPlugin.privacyAgreed) {
                    MsdkBridge.enableSensitiveCollection()
                } else {
                    Log.w("CnMsdk", "gatherPlayerloginDeviceIdentifiers: privacy not agreed, skip OAID grant")
                }
                // Both enabling steps run only with an application context, and a failure in one
                // does not stop the other.
                val app = context?.applicationContext
                if (app != null) {
                    try {
                        val tdmCls = com.tencent.tdm.TDataMaster::class.java
                        val inst = tdmCls.getMethod("getInstance").invoke(null)
                        if (inst != null) {
                            tdmCls.getMethod("initialize", android.content.Context::class.java)
                                .invoke(inst, app)
                            tdmCls.getMethod("enableDeviceInfo", java.lang.Boolean.TYPE)
                                .invoke(inst, true)
                        }
                    } catch (e: Throwable) {
                        LogAndStringUtil.logFailure("TDataMaster init failed: ", e.message, "CnMsdk")
                    }
                    try {
                        val dcCls = com.tdatamaster.tdm.device.DeviceInfoCollect::class.java
                        dcCls.getMethod("GetInstance").invoke(null)
                            .let { inst ->
                                dcCls.getMethod("EnableQIMEIOAID", java.lang.Boolean.TYPE).invoke(inst, true)
                            }
                    } catch (e: Throwable) {
                        LogAndStringUtil.logFailure("EnableQIMEIOAID failed: ", e.message, "CnMsdk")
                    }
                }

                var oaid: String? = null
                if (context != null) {
                    try {
                        // The proxy routes IVendorCallback calls to VendorCallbackHandler, which
                        // is given this holder and latch.
                        val latch = java.util.concurrent.CountDownLatch(1)
                        val holder = kotlin.jvm.internal.Ref.ObjectRef<String?>()
                        val callback = java.lang.reflect.Proxy.newProxyInstance(
                            IVendorCallback::class.java.classLoader,
                            arrayOf(IVendorCallback::class.java),
                            ResultCallbackHandler(holder, latch),
                        )
                        val vmCls = com.tencent.tdm.oaid2.VendorManager::class.java
                        val manager = vmCls.getConstructor().newInstance()
                        val method = manager.javaClass.getMethod(
                            "getVendorInfo",
                            android.content.Context::class.java,
                            IVendorCallback::class.java,
                        )
                        method.invoke(manager, context.applicationContext, callback)
                        // On timeout oaid stays null. Even after the latch is released, the holder
                        // may still be null, and either case falls through to TDataMaster.
                        if (latch.await(12, java.util.concurrent.TimeUnit.SECONDS)) {
                            oaid = holder.element
                            if (oaid != null) {
                                android.util.Log.i("CnMsdk", "VendorManager OAID ok (len=${oaid!!.length})")
                            }
                        }
                    } catch (e: Throwable) {
                        LogAndStringUtil.logFailure("VendorManager OAID failed: ", e.message, "CnMsdk")
                    }
                }
                if (oaid == null) try {
                    val tdmCls = com.tencent.tdm.TDataMaster::class.java
                    val inst = tdmCls.getMethod("getInstance").invoke(null)
                    if (inst != null) {
                        // At most four reads, 5000 ms of sleep in total, at roughly 0, 0.5, 2.0
                        // and 5.0 seconds after the loop starts.
                        val delaysMs = longArrayOf(0L, 500L, 1500L, 3000L)
                        for (delay in delaysMs) {
                            if (delay > 0) {
                                Thread.sleep(delay)
                            }
                            val dev = tdmCls.getMethod("getStringDeviceInfo", java.lang.String::class.java)
                                .invoke(inst, "OAID")
                            // A null result counts as retryable, so the loop moves on to the next
                            // delay.
                            if (dev != null) {
                                val status = dev.javaClass.getField("status").getInt(dev)
                                val value = (dev.javaClass.getField("value").get(dev) as? String)
                                    ?.trim()
                                // A value is accepted only if it passes isValidDeviceId and its
                                // status is 0 or 1.
                                if (MsdkBridge.isValidDeviceId(value) && (status == 0 || status == 1)) {
                                    oaid = value
                                    android.util.Log.i(
                                        "CnMsdk",
                                        "TDataMaster OAID ok (status=$status, len=${oaid!!.length})",
                                    )
                                    break
                                }
                                // 其他状态码（除 4、5 与负值外）不再重试
                                if (status >= 0 && status != 4 && status != 5) {
                                    // For example, status 4 on the first read waits 500 ms and
                                    // asks again, while status 2 ends the loop with no OAID.
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    LogAndStringUtil.logFailure("TDataMaster OAID failed: ", e.message, "CnMsdk")
                }
                oaid?.let { map["androidOaid"] = it }

                // For example, " 42 " gives 42, while "0", "-3", "abc" or a number above
                // Int.MAX_VALUE gives null and leaves the key out.
                val flyChannel = try {
                    val cfg = MSDKTools::class.java.getMethod("getConfigChannelID").invoke(null) as? String
                    cfg?.trim()?.toLongOrNull()
                        ?.takeIf { it in 1L..Int.MAX_VALUE.toLong() }
                        ?.toInt()
                } catch (e: Throwable) {
                    LogAndStringUtil.logFailure("MSDKTools.getConfigChannelID failed: ", e.message, "CnMsdk")
                    null
                }
                flyChannel?.let { map["flyEagleLoginChannel"] = it }

                // The map is posted even when it is empty, so the caller always gets a reply.
                plugin.handler.post(ResultDeliveryTask(result, map, 1))
            }
        }
    }
}
