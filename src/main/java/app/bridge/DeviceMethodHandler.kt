/*
 * Serves Flutter method-channel calls for the main activity, with the action number choosing one
 * group of method names. The groups are screen capture, advertising ID, image sharing, storage
 * figures, cellular status, package installation, and memory plus a renderer denylist. Any other
 * method name gets notImplemented. Capture work is posted to the UI thread and the advertising ID
 * request to the activity's background executor; in those cases the result object is passed on to
 * the task and not answered here.
 */
package app.bridge

import android.app.ActivityManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Log
import androidx.core.content.FileProvider
import com.valranex.modi.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

/** Method-channel handler for [MainActivity]; `action` selects which group of methods this instance serves. */
class DeviceMethodHandler(val activity: MainActivity, val action: Int) : MethodChannel.MethodCallHandler {

    @Suppress("LocalVariableName")
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each handler instance answers only the method names of its own action, so a name from
        // another group returns notImplemented.
        when (action) {
            0 -> when (call.method) {
                "capture" -> {
                    // Runs the window capture on the UI thread.
                    activity.runOnUiThread(PlatformTask(activity, result, 1))
                }
                "captureUiLayer" -> {
                    // `hintUrl` is handed to the UI-layer capture task.
                    val hintUrl = call.argument<String>("hintUrl")
                    // The hint, activity and result are handed to the task posted on the UI
                    // thread; hintUrl may be null and is passed as is.
                    activity.runOnUiThread(androidx.fragment.app.e_2(hintUrl, activity, result, 14))
                }
                else -> result.notImplemented()
            }
            1 -> when (call.method) {
                "getAdvertisingId" -> {
                    // The result goes to the task run on the background executor instead of being
                    // answered in this method.
                    activity.executor.execute(PlatformTask(activity, result, 0))
                }
                else -> result.notImplemented()
            }
            2 -> when (call.method) {
                "shareImageWithText" -> {
                    // Shares an image with a caption: the requested app is tried first,
                    // then a generic chooser. The stream is a FileProvider content:// uri,
                    // readable through FLAG_GRANT_READ_URI_PERMISSION and a ClipData entry.
                    val target = call.argument<String>("target")
                    val imagePath = call.argument<String>("imagePath")
                    val text = call.argument<String>("text")
                    // All three arguments are required and a missing one is a caller error. A
                    // missing file or a failed launch later answers false rather than an error.
                    if (target == null || imagePath == null || text == null) {
                        result.error("INVALID_ARGUMENT", "target, imagePath and text are required", null)
                        return
                    }
                    val imageFile = File(imagePath)
                    if (!imageFile.exists()) { result.success(false); return }
                    // getUriForFile can throw (e.g. for a path the provider does not cover);
                    // report false instead of failing the call.
                    val authority = "${activity.applicationContext.packageName}.fileprovider"
                    val uri = try {
                        FileProvider.getUriForFile(activity, authority, imageFile)
                    } catch (t: Throwable) {
                        Log.e("Modi/SocialShare", "FileProvider.getUriForFile failed", t)
                        result.success(false); return
                    }
                    // The extension is lowercased, so "photo.PNG" maps to image/png; any other
                    // extension falls back to image/jpeg.
                    val mime = when (imageFile.extension.lowercase()) {
                        "png" -> "image/png"
                        "gif" -> "image/gif"
                        "webp" -> "image/webp"
                        else -> "image/jpeg"
                    }
                    // One intent carries both the caption and the image, as EXTRA_TEXT and
                    // EXTRA_STREAM, under the MIME type chosen above.
                    val share = Intent(Intent.ACTION_SEND).apply {
                        type = mime
                        putExtra(Intent.EXTRA_TEXT, text)
                        putExtra(Intent.EXTRA_STREAM, uri)
                        clipData = ClipData.newUri(activity.contentResolver, "", uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // Only twitter and facebook name a package; any other target goes straight to
                    // the chooser.
                    val pkg = when (target) {
                        "twitter" -> "com.twitter.android"
                        "facebook" -> "com.facebook.katana"
                        else -> null
                    }
                    var launched = false
                    if (pkg != null) {
                        share.setPackage(pkg)
                        // On ActivityNotFoundException the package is cleared, so the chooser
                        // built from the same intent is not limited to the missing app.
                        launched = try { activity.startActivity(share); true } catch (_: android.content.ActivityNotFoundException) {
                            share.setPackage(null); false
                        }
                    }
                    if (launched) { result.success(true); return }
                    // No targeted app (or it could not be started): let the user pick one.
                    val chooser = Intent.createChooser(share, null)
                    chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        activity.startActivity(chooser)
                    } catch (_: android.content.ActivityNotFoundException) {
                        // This answers false, not an error, when nothing can handle the share.
                        result.success(false); return
                    }
                    result.success(true)
                }
                else -> result.notImplemented()
            }
            3 -> when (call.method) {
                "getDeviceStorage" -> {
                    // Total and free space of the internal data partition (/data).
                    try {
                        val stat = StatFs(Environment.getDataDirectory().path)
                        // Both values are in bytes. freeBytes is the space available to
                        // applications, which can be less than the file system's raw free space.
                        val total = stat.totalBytes
                        val free = stat.availableBytes
                        result.success(mapOf("totalBytes" to total, "freeBytes" to free))
                    } catch (t: Throwable) {
                        Log.e("Modi/DeviceStorage", "StatFs failed", t)
                        // This falls back to the exception's toString when the exception has no
                        // message.
                        result.error("DEVICE_STORAGE_FAILED", t.message ?: t.toString(), null)
                    }
                }
                "getAppStorage" -> {
                    // API 26+ uses the storage-stats query; any failure reports zero for every field.
                    val m: Any? = try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Either reader's return value is sent as is, so its shape comes from
                            // those activity methods; only the fallback map below is fixed here.
                            activity.storageStats()
                        } else {
                            activity.appStorageSizes()
                        }
                    } catch (t: Throwable) {
                        Log.e("Modi/DeviceStorage", "getAppStorage failed", t)
                        // The fallback still answers success, so Dart cannot tell a failure from
                        // real zero values.
                        mapOf("appBytes" to 0L, "dataBytes" to 0L, "cacheBytes" to 0L)
                    }
                    result.success(m)
                }
                else -> result.notImplemented()
            }
            4 -> when (call.method) {
                "is5G" -> {
                    // This always answers a Boolean and never an error, because
                    // detect5GServiceOrOn catches every Throwable.
                    result.success(detect5GServiceOrOn())
                }
                "getTelecomOper" -> {
                    // This answers a possibly empty string, never an error.
                    result.success(getTelecomOperator())
                }
                else -> result.notImplemented()
            }
            5 -> when (call.method) {
                // Opens the system page for installing apps from unknown sources.
                "openUnknownAppSourcesSettings" -> {
                    try {
                        activity.openUnknownSourcesSettings()
                        // Success is reported as soon as the activity method returns, not when the
                        // user leaves the settings page.
                        result.success(null)
                    } catch (t: Exception) {
                        result.error("OPEN_SETTINGS", t.message, null)
                    }
                }
                // Whether this app may request package installs; always true before API 26.
                "canRequestPackageInstalls" -> {
                    result.success(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            activity.packageManager.canRequestPackageInstalls()
                        } else {
                            true
                        },
                    )
                }
                // Installs the package file at args `path`.
                "installApk" -> {
                    val path = call.argument<String>("path")
                    // Null, empty or whitespace-only paths are rejected before the activity is
                    // touched.
                    if (path.isNullOrBlank()) {
                        result.error("INVALID_ARGS", "path required", null)
                        return
                    }
                    try {
                        // Any Exception from installApk becomes INSTALL_FAILED; success only means
                        // the call returned.
                        activity.installApk(path)
                        result.success(null)
                    } catch (e: Exception) {
                        Log.e("Modi/PackageUpdate", "installApk failed", e)
                        result.error("INSTALL_FAILED", e.message, null)
                    }
                }
                else -> result.notImplemented()
            }
            else -> when (call.method) {
                "getTotalMemoryBytes" -> {
                    val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val memInfo = ActivityManager.MemoryInfo()
                    am.getMemoryInfo(memInfo)
                    // totalMem is the total memory accessible to the kernel, in bytes, sent as a
                    // long.
                    result.success(memInfo.totalMem)
                }
                "setImpellerDenylistIdentifiers" -> {
                    val raw = call.arguments as? List<*>
                    // Non-list arguments give an empty set. Non-string and blank items are
                    // dropped, and items are trimmed before de-duplication, so [" a ", "", 3, "a"]
                    // stores {"a"}.
                    val ids: Set<String> = raw?.mapNotNull { item ->
                        (item as? String)?.trim()?.takeIf { s -> s.isNotEmpty() }
                    }?.toSet() ?: emptySet()
                    // commit() writes synchronously, so the set is stored before replying;
                    // it is read on the next cold start.
                    activity.getSharedPreferences("modi_render_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putStringSet("impeller_denylist_identifiers", ids)
                        .commit()
                    // The logged count is taken after trimming and de-duplication.
                    Log.i("flutter/Impeller", "Cached remote Impeller denylist (${ids.size} ids) for next cold start")
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }
    }

    /**
     * Returns true when the device reports a 5G connection.
     *
     * On API 31+ the display info's override network type is checked first
     * (NR NSA, or NR advanced on API 34+); otherwise the data network type
     * must be NR. A missing permission or any other failure yields false.
     */
    private fun detect5GServiceOrOn(): Boolean {
        return try {
            // A missing or wrong-typed telephony service answers false before any probe runs.
            val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as? android.telephony.TelephonyManager
                ?: return false
            // Primary probe: TelephonyDisplayInfo.overrideNetworkType on API 31+,
            // read through reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // runCatching turns a missing method or a failed invoke into null, which skips to
                // the fallback probe instead of reaching the outer catch.
                val displayInfo = runCatching {
                    val method = android.telephony.TelephonyManager::class.java
                        .getMethod("getTelephonyDisplayInfo")
                    method.invoke(tm) as? android.telephony.TelephonyDisplayInfo
                }.getOrNull()
                if (displayInfo != null) {
                    val overrideType = displayInfo.overrideNetworkType
                    if (overrideType ==
                        android.telephony.TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                            overrideType ==
                            android.telephony.TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED)
                    ) {
                        return true
                    }
                }
            }
            // Fallback probe: the data network type itself reports NR.
            @Suppress("DEPRECATION")
            tm.dataNetworkType == android.telephony.TelephonyManager.NETWORK_TYPE_NR
        } catch (e: SecurityException) {
            // SecurityException is caught before Throwable, so a missing permission logs at debug
            // level rather than as a warning.
            android.util.Log.d("Modi/Cellular", "is5G denied (no READ_PHONE_STATE): ${e.message}")
            false
        } catch (t: Throwable) {
            android.util.Log.w("Modi/Cellular", "is5G probe failed", t)
            false
        }
    }

    /**
     * Returns the trimmed network operator name, falling back to the SIM
     * operator name; empty when neither is available or the read fails.
     */
    private fun getTelecomOperator(): String {
        return try {
            val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as? android.telephony.TelephonyManager
                ?: return ""
            val name = tm.networkOperatorName?.trim()
            // A network name that is null or blank after trimming falls back to the trimmed SIM
            // operator name, and a null SIM name becomes an empty string.
            if (!name.isNullOrEmpty()) name
            else tm.simOperatorName?.trim().orEmpty()
        } catch (e: SecurityException) {
            android.util.Log.d("Modi/Cellular", "getTelecomOper denied: ${e.message}")
            ""
        } catch (t: Throwable) {
            android.util.Log.w("Modi/Cellular", "getTelecomOper failed", t)
            ""
        }
    }
}
