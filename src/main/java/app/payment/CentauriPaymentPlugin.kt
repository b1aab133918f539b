/*
 * Bridges a Flutter method channel to the CTIPayAPI singleton. Each Dart call (init, pay,
 * reProvide and the product and promotion queries) becomes an SDK request, and the channel result
 * is answered from the SDK callback. Only init and pay need an attached activity, which the
 * ActivityAware hooks store in activity and clear on detach. A pay call parks its result in
 * pendingResult, which the SDK callback, the timeout task on the main-looper handler and
 * CentauriLifecycleCallbacks all share along with payPending. Each path reads and clears
 * pendingResult before replying, so a path that runs after another finds it null and sends
 * nothing.
 */
package app.payment

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.centauri.oversea.api.CTIPayAPI
import com.centauri.oversea.api.CTIPayCallback
import com.centauri.oversea.api.request.CTIProductCallback
import com.centauri.oversea.api.request.CTIPromotionCallback
import com.centauri.oversea.api.request.CTIGameRequest
import com.centauri.oversea.api.request.CTIPayRequest
import com.centauri.oversea.api.request.CTIProductRequest
import com.centauri.oversea.api.request.CTIPromotionRequest
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class CentauriPaymentPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {

    private lateinit var channel: MethodChannel
    /**
     * Set and cleared only by the ActivityAware hooks below. While it is null, init and pay reject
     * with NO_ACTIVITY, and the resume watcher compares resumed activities against it.
     */
    internal var activity: Activity? = null
    /**
     * Bound to the main looper, so timeoutTask always runs on the UI thread whichever thread posts
     * it.
     */
    @JvmField internal val handler = Handler(Looper.getMainLooper())
    // Result of a running pay call; finalized by a delayed task once the activity resumes.
    @JvmField internal var pendingResult: MethodChannel.Result? = null
    /**
     * Becomes true when the SDK reports code 1 for the current pay, and every new pay resets it to
     * false. While it is true, the resume watcher stops scheduling the timeout.
     */
    @JvmField internal var payPending = false
    /**
     * Delay in milliseconds before timeoutTask answers a parked pay result. Both the pay callback
     * and the resume watcher use it.
     */
    internal val timeoutMs = 2000L
    /**
     * Reads and clears pendingResult before replying, so the task can be posted more than once
     * without harm. For example, if the pay callback and a resume both post it, only the first run
     * answers Dart, with a null success value.
     */
    @JvmField internal val timeoutTask = Runnable {
        val pending = pendingResult
        pendingResult = null
        pending?.success(null)
    }
    /**
     * A single instance per plugin, so the same object that is registered with the application on
     * attach can be unregistered on detach.
     */
    private val lifecycleCallbacks = CentauriLifecycleCallbacks(this)

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The Dart side must open a channel with this same name for its calls to reach
        // onMethodCall.
        channel = MethodChannel(binding.binaryMessenger, "com.ixtelor.app/centauri_payment")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Stops calls from being delivered; the channel field itself stays assigned.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each branch answers result itself or hands it to an SDK callback, and unknown method
        // names fall through to notImplemented.
        when (call.method) {
            "getSDKVersion" -> {
                // Returns a fixed string without asking the SDK.
                result.success("5.02.011")
            }
            "init" -> {
                val act = activity
                if (act == null) {
                    result.error("NO_ACTIVITY", "Plugin is not attached to an activity", null)
                    return
                }
                val offerId = call.argument<String>("offerId")
                val providerOfferId = call.argument<String>("providerOfferId")
                val openId = call.argument<String>("openId")
                val env = call.argument<String>("env")
                val payChannel = call.argument<String>("payChannel")

                // A missing value for any of the five rejects with INVALID_ARGUMENT before any SDK
                // call. Empty strings still pass this check.
                if (offerId == null || providerOfferId == null || openId == null || env == null || payChannel == null) {
                    result.error("INVALID_ARGUMENT", "offerId, providerOfferId, openId, env, and payChannel are required", null)
                    return
                }
                // Optional values get defaults here: serverId becomes "1", roleId and both IDC
                // values become empty, and logging is on.
                val serverId = call.argument<String?>("serverId") ?: "1"
                val roleId = call.argument<String?>("roleId") ?: ""
                val idcInfo = call.argument<String?>("idcInfo") ?: ""
                val idc = call.argument<String?>("idc") ?: ""
                val enableLog = call.argument<Boolean?>("logEnabled") ?: true

                val packageName = act.packageName
                Log.i("Acme/CentauriPayment", "init: offerId=$offerId providerOfferId=$providerOfferId openId=$openId env=$env payChannel=$payChannel")
                Log.i("Acme/CentauriPayment", "init: packageName=$packageName serverId=$serverId roleId=$roleId")
                // Only the length of idcInfo is logged, never its content.
                Log.i("Acme/CentauriPayment", "init: idcInfo length=${idcInfo.length}, idc=$idc, logEnabled=$enableLog")
                try {
                    Log.i("Acme/CentauriPayment", "init step 1: setLogEnable($enableLog)")
                    // Logging, environment and IDC are all set on the singleton before init is
                    // called with the request.
                    CTIPayAPI.singleton().setLogEnable(enableLog)
                    centauri.CentauriHelper.initLogger(config.LogConfig().apply { context = act.applicationContext; debug = enableLog })
                    Log.i("Acme/CentauriPayment", "init step 2: setEnv($env)")
                    CTIPayAPI.singleton().setEnv(env)
                    // idcInfo takes precedence over idc. With idcInfo "x" and idc "y", only
                    // setIDCInfo runs; with both empty, neither setter runs and the SDK keeps its
                    // own setting.
                    if (idcInfo.isNotEmpty()) {
                        Log.i("Acme/CentauriPayment", "init step 3: setIDCInfo (length=${idcInfo.length})")
                        CTIPayAPI.singleton().setIDCInfo(idcInfo)
                    } else if (idc.isNotEmpty()) {
                        Log.i("Acme/CentauriPayment", "init step 3: setReleaseIDC($idc)")
                        CTIPayAPI.singleton().setReleaseIDC(idc)
                    } else {
                        Log.w("Acme/CentauriPayment", "init step 3: no IDC config provided, using SDK defaults")
                    }

                    Log.i("Acme/CentauriPayment", "init step 4: building CTIGameRequest")
                    // The game request carries the identity and offer values from Dart, and
                    // payChannel goes into the request's mpInfo object.
                    val request = CTIGameRequest().apply {
                        this.serverId = serverId
                        // roleId is only set when the caller provides one.
                        if (roleId.isNotEmpty()) {
                            this.roleId = roleId
                        }
                        this.offerId = offerId
                        this.providerOfferId = providerOfferId
                        mpInfo.payChannel = payChannel
                        this.openId = openId
                    }
                    Log.i("Acme/CentauriPayment", "init step 4: CTIGameRequest built (offerId=$offerId, providerOfferId=$providerOfferId, openId=$openId, payChannel=$payChannel)")

                    Log.i("Acme/CentauriPayment", "init step 5: calling CTIPayAPI.init() with packageName=$packageName")
                    // The result is answered from the SDK callback, not here. Code 0 becomes a
                    // success map with ret, msg and traceId; any other code becomes an INIT_FAILED
                    // error carrying ret and traceId.
                    CTIPayAPI.singleton().init(act, request, object : CTIPayCallback {
                        override fun onCallback(code: Int, msg: String?) {
                            // The trace id is read from the singleton at callback time, so it
                            // reflects the SDK's most recent request.
                            val traceId = CTIPayAPI.singleton().getLastTraceId()
                            Log.i("Acme/CentauriPayment", "init callback: code=$code msg=$msg traceId=$traceId")
                            if (code == 0) {
                                result.success(mapOf("ret" to code, "msg" to msg, "traceId" to traceId))
                            } else {
                                result.error("INIT_FAILED", msg ?: "init failed", mapOf("ret" to code, "traceId" to traceId))
                            }
                        }
                    })
                } catch (e: Exception) {
                    Log.e("Acme/CentauriPayment", "init failed: packageName=$packageName", e)
                    // Only an exception thrown synchronously by the calls above reaches this
                    // catch, and it reports the package name as error details.
                    result.error("INIT_FAILED", e.message ?: e.toString(), mapOf("packageName" to packageName))
                }
            }
            "pay" -> {
                val act = activity
                if (act == null) {
                    result.error("NO_ACTIVITY", "Plugin is not attached to an activity", null)
                    return
                }
                val payInfo = call.argument<String>("payInfo")
                // Rejects both a missing and an empty payInfo.
                if (payInfo.isNullOrEmpty()) {
                    result.error("INVALID_ARGUMENT", "payInfo is required", null)
                    return
                }
                Log.i("Acme/CentauriPayment", "pay: payInfo length=${payInfo.length}")
                // Parks this result for the SDK callback, the timeout task or the resume watcher
                // to answer. It also clears payPending and cancels any timeout still queued from
                // an earlier pay, so that timeout cannot answer this new result early. An earlier
                // result still parked is answered with null.
                val previous = pendingResult
                pendingResult = result
                payPending = false
                handler.removeCallbacks(timeoutTask)
                previous?.success(null)
                try {
                    val request = CTIPayRequest().apply {
                        this.payInfo = payInfo
                    }
                    val callback: CTIPayCallback = object : CTIPayCallback {
                            override fun onCallback(code: Int, msg: String?) {
                                val traceId = CTIPayAPI.singleton().getLastTraceId()
                                val pendingReqId = CTIPayAPI.singleton().getLastCTWAPPendingRequestId()
                                Log.i("Acme/CentauriPayment", "pay callback: code=$code msg=$msg traceId=$traceId pendingReqId=$pendingReqId")
                                // Only the pay whose result is still parked may act on it.
                                if (pendingResult !== result) return
                                // Codes 0 and 1 do not reply directly; the timeout task answers
                                // later with null. With code 1, payPending is set and the task is
                                // posted, and a later resume schedules nothing more. With code 0,
                                // payPending stays false, so a resume posts the task again, and
                                // whichever run comes second finds no result.
                                if (code == 0 || code == 1) {
                                    if (code == 1) payPending = true
                                    // Fallback: finalize the pending result after a delay.
                                    handler.postDelayed(timeoutTask, timeoutMs)
                                } else {
                                    // Any other code cancels a queued timeout and replies at once.
                                    // The reply goes through success, not error, with ret, msg,
                                    // traceId and pendingReqId, so Dart tells outcomes apart by
                                    // ret.
                                    handler.removeCallbacks(timeoutTask)
                                    val pending = pendingResult
                                    pendingResult = null
                                    pending?.success(mapOf("ret" to code, "msg" to msg, "traceId" to traceId, "pendingReqId" to pendingReqId))
                                }
                            }
                        }
                    CTIPayAPI.singleton().pay(
                        act,
                        request,
                        callback
                    )
                } catch (e: Exception) {
                    Log.e("Acme/CentauriPayment", "pay failed", e)
                    // Answers with PAYMENT_FAILED when pay throws before any callback has run.
                    result.error("PAYMENT_FAILED", e.message ?: e.toString(), null)
                }
            }
            "reProvide" -> {
                Log.i("Acme/CentauriPayment", "reProvide: requesting re-delivery")
                try {
                    // Needs no activity or arguments. Code 0 becomes a success map and any other
                    // code a REPROVIDE_FAILED error, both carrying traceId and pendingReqId.
                    CTIPayAPI.singleton().reProvide(object : CTIPayCallback {
                        override fun onCallback(code: Int, msg: String?) {
                            val traceId = CTIPayAPI.singleton().getLastTraceId()
                            val pendingReqId = CTIPayAPI.singleton().getLastCTWAPPendingRequestId()
                            Log.i("Acme/CentauriPayment", "reProvide callback: code=$code msg=$msg traceId=$traceId pendingReqId=$pendingReqId")
                            if (code == 0) {
                                result.success(mapOf("ret" to code, "msg" to msg, "traceId" to traceId, "pendingReqId" to pendingReqId))
                            } else {
                                result.error("REPROVIDE_FAILED", msg ?: "reProvide failed", mapOf("ret" to code, "traceId" to traceId, "pendingReqId" to pendingReqId))
                            }
                        }
                    })
                } catch (e: Exception) {
                    Log.e("Acme/CentauriPayment", "reProvide failed", e)
                    result.error("REPROVIDE_FAILED", e.message ?: e.toString(), null)
                }
            }
            "queryProducts" -> {
                val productIds = call.argument<List<String>>("productIds")
                // paymentMethod falls back to "gwallet" when absent, and queryPromotions does the
                // same.
                val paymentMethod = call.argument<String>("paymentMethod") ?: "gwallet"
                // An absent or empty id list rejects before any SDK call.
                if (productIds.isNullOrEmpty()) {
                    result.error("INVALID_ARGUMENT", "productIds list is required and must be non-empty", null)
                    return
                }
                Log.i("Acme/CentauriPayment", "queryProducts: ids=$productIds paymentMethod=$paymentMethod")
                try {
                    val productRequest = CTIProductRequest().apply {
                        unifiedSkuLists = ArrayList(productIds)
                        this.paymentMethod = paymentMethod
                    }
                    CTIPayAPI.singleton().getProductInfo(productRequest, object : CTIProductCallback {
                        override fun onSuccess(offers: List<Map<String, Any>>?) {
                            // Each offer is rebuilt with a fixed key set, so Dart always sees
                            // every key. Missing strings become "" and missing numeric fields 0. A
                            // recommendationInfo that is not a map becomes an empty map, a
                            // subPackList that is not a list becomes an empty list, and a non-map
                            // entry inside that list becomes an empty map. A null offers list
                            // yields no products but is still a success with ret 0.
                            Log.i("Acme/CentauriPayment", "queryProducts success: ${offers?.size ?: 0} offers")
                            // Convert each offer map into a clean structure
                            val products = offers?.map { skuInfo ->
                                mapOf(
                                    "providerOfferId" to (skuInfo["providerOfferId"] ?: ""),
                                    "recommendationInfo" to (skuInfo["recommendationInfo"]?.let { ri ->
                                        if (ri is Map<*, *>) mapOf(
                                            "typeStatus" to (ri["typeStatus"] ?: 0),
                                            "typeStatusName" to (ri["typeStatusName"] ?: ""),
                                            "name" to (ri["name"] ?: ""),
                                            "icon" to (ri["icon"] ?: ""),
                                            "promotionIcon" to (ri["promotionIcon"] ?: ""),
                                            "categoryIds" to (ri["categoryIds"] ?: ""),
                                            "contentIds" to (ri["contentIds"] ?: ""),
                                            "itemIds" to (ri["itemIds"] ?: ""),
                                            "promotionRule" to (ri["promotionRule"] ?: ""),
                                            "typeStatusId" to (ri["typeStatusId"] ?: 0),
                                            "timeType" to (ri["timeType"] ?: 0),
                                            "promotionStartTime" to (ri["promotionStartTime"] ?: 0),
                                            "promotionEndTime" to (ri["promotionEndTime"] ?: 0),
                                        ) else emptyMap<String, Any>()
                                    } ?: emptyMap<String, Any>()),
                                    "subPackList" to (skuInfo["subPackList"]?.let { subPacks ->
                                        if (subPacks is List<*>) subPacks.map { sp ->
                                            if (sp is Map<*, *>) mapOf(
                                                "providerSubOfferId" to (sp["providerSubOfferId"] ?: ""),
                                                "subPackName" to (sp["subPackName"] ?: ""),
                                                "subPackDescription" to (sp["subPackDescription"] ?: ""),
                                                "subPackDefaultCurrency" to (sp["subPackDefaultCurrency"] ?: ""),
                                                "subPackAmount" to (sp["subPackAmount"] ?: ""),
                                            ) else emptyMap<String, Any>()
                                        } else emptyList<Map<String, Any>>()
                                    } ?: emptyList<Map<String, Any>>()),
                                    "currency" to (skuInfo["currency"] ?: ""),
                                    "localPrice" to (skuInfo["localPrice"] ?: ""),
                                    "usdAmount" to (skuInfo["usdAmount"] ?: ""),
                                    "billingProviderName" to (skuInfo["billingProviderName"] ?: ""),
                                    "description" to (skuInfo["description"] ?: ""),
                                )
                            } ?: emptyList<Map<String, Any>>()
                            Log.i("Acme/CentauriPayment", "queryProducts: returning ${products.size} products to Dart")
                            // Success always reports ret 0; the SDK's own codes reach Dart only
                            // through onError.
                            result.success(mapOf("ret" to 0, "products" to products))
                        }

                        override fun onError(code: Int, msg: String?) {
                            val traceId = CTIPayAPI.singleton().getLastTraceId()
                            Log.i("Acme/CentauriPayment", "queryProducts error: code=$code msg=$msg traceId=$traceId")
                            // The error details carry the SDK code as ret, together with traceId.
                            result.error("QUERY_FAILED", msg ?: "queryProducts failed", mapOf("ret" to code, "traceId" to traceId))
                        }
                    })
                } catch (e: Exception) {
                    Log.e("Acme/CentauriPayment", "queryProducts failed", e)
                    result.error("QUERY_FAILED", e.message ?: e.toString(), null)
                }
            }
            "queryPromotions" -> {
                val productIds = call.argument<List<String>>("productIds")
                val paymentMethod = call.argument<String>("paymentMethod") ?: "gwallet"
                if (productIds.isNullOrEmpty()) {
                    result.error("INVALID_ARGUMENT", "productIds list is required and must be non-empty", null)
                    return
                }
                Log.i("Acme/CentauriPayment", "queryPromotions: ids=$productIds paymentMethod=$paymentMethod")
                try {
                    val promotionRequest = CTIPromotionRequest().apply {
                        unifiedSkuLists = ArrayList(productIds)
                        this.paymentMethod = paymentMethod
                    }
                    // Builds the same request shape as queryProducts but sends it through the
                    // promotion call, which answers in onPromotionResponse or onError.
                    CTIPayAPI.singleton().getPromotionInfo(promotionRequest, object : CTIPromotionCallback {
                        override fun onPromotionResponse(providerOfferId: String?, promotionActivityId: String?, bagLists: List<Map<String, Any>>?, appId: String?, data: Map<String, Any>?) {
                            Log.i("Acme/CentauriPayment", "queryPromotions success: skuId=$providerOfferId activityId=$promotionActivityId")
                            // Each bag keeps only five keys, with "" for any that are missing, and
                            // a null bag list gives an empty list. appId and data are not
                            // forwarded to Dart.
                            val bags = bagLists?.mapNotNull { bag ->
                                mapOf(
                                    "bagId" to (bag["bagId"] ?: ""),
                                    "bagName" to (bag["bagName"] ?: ""),
                                    "bagType" to (bag["bagType"] ?: ""),
                                    "resultMsg" to (bag["resultMsg"] ?: ""),
                                    "billingReqId" to (bag["billingReqId"] ?: ""),
                                )
                            } ?: emptyList()
                            // A null offer id or activity id is sent as an empty string.
                            result.success(mapOf(
                                "ret" to 0,
                                "providerOfferId" to (providerOfferId ?: ""),
                                "promotionActivityId" to (promotionActivityId ?: ""),
                                "bagLists" to bags,
                            ))
                        }
                        override fun onError(code: Int, msg: String?) {
                            val traceId = CTIPayAPI.singleton().getLastTraceId()
                            Log.i("Acme/CentauriPayment", "queryPromotions error: code=$code msg=$msg traceId=$traceId")
                            // Mirrors the queryProducts error path under the
                            // QUERY_PROMOTIONS_FAILED code.
                            result.error("QUERY_PROMOTIONS_FAILED", msg ?: "queryPromotions failed", mapOf("ret" to code, "traceId" to traceId))
                        }
                    })
                } catch (e: Exception) {
                    Log.e("Acme/CentauriPayment", "queryPromotions failed", e)
                    result.error("QUERY_PROMOTIONS_FAILED", e.message ?: e.toString(), null)
                }
            }
            else -> result.notImplemented()
        }
    }

    // ActivityAware
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * Both attach hooks do the same work: store the activity and binding, listen for activity
     * results, and register the resume watcher with the application.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        activityBinding = binding
        binding.addActivityResultListener(this)
        // Registered on the application, so it sees every activity, and CentauriLifecycleCallbacks
        // filters them by comparing each against activity.
        binding.activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        activityBinding = binding
        binding.addActivityResultListener(this)
        binding.activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }
    override fun onDetachedFromActivity() {
        // Unregistering reads activity before it is set to null below, so these steps must keep
        // this order.
        activityBinding?.removeActivityResultListener(this)
        activity?.application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        activityBinding = null
        activity = null
    }
    /**
     * Does the same cleanup as a full detach, and onReattachedToActivityForConfigChanges then
     * registers everything again with the new activity.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activityBinding?.removeActivityResultListener(this)
        activity?.application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        activityBinding = null
        activity = null
    }

    // ActivityResultListener
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        Log.i("Acme/CentauriPayment", "onActivityResult: requestCode=$requestCode resultCode=$resultCode")
        // Returning false leaves the result unclaimed, so other listeners still receive it; this
        // listener only logs.
        return false
    }
}
