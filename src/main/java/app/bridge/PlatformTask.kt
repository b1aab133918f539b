/*
 * Runs one platform request from a Flutter method call and answers through the given
 * MethodChannel.Result. Mode 0 reads advertising-id info from MainActivity and posts the reply to
 * the UI thread. Any other mode copies the window's pixels into a new bitmap. It hands the bitmap
 * and result to PixelCopySnapshotListener, or calls captureSnapshotFallback if the request itself
 * throws.
 */
package app.bridge

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.PixelCopy
import com.valranex.modi.MainActivity
import io.flutter.plugin.common.MethodChannel

/** Mode 0 replies with advertising-id info; any other mode captures the window with PixelCopy. */
class PlatformTask(
    private val activity: MainActivity,
    private val result: MethodChannel.Result,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Any exception is replaced by a map with the same keys, so Flutter gets a map
                // rather than an error.
                val info = try {
                    activity.gaidInfo()
                } catch (e: Exception) {
                    Log.e("Modi/GAID", "getAdvertisingIdInfo failed", e)
                    mapOf(
                        "providerAvailable" to false,
                        "gaid" to null,
                        "limitAdTracking" to true,
                        "error" to (e.message ?: e.toString()),
                    )
                }
                // The reply is posted to the UI thread because Flutter method results are answered
                // there. A failing reply is only logged.
                activity.runOnUiThread {
                    try {
                        result.success(info)
                    } catch (e: Exception) {
                        Log.e("Modi/GAID", "reply failed", e)
                    }
                }
            }
            else -> {
                val decor = activity.window.decorView
                val w = decor.width
                val h = decor.height
                // A view that is not yet laid out reports 0x0 and gets a null reply instead of a
                // bitmap.
                if (w <= 0 || h <= 0) {
                    Log.w("Modi/WebViewSnapshot", "decorView has zero size: ${w}x$h")
                    result.success(null)
                    return
                }
                // Catching Throwable also covers OutOfMemoryError. ARGB_8888 uses 4 bytes per
                // pixel, so 1080x2400 needs about 10.4 MB.
                val bmp = try {
                    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                } catch (e: Throwable) {
                    Log.e("Modi/WebViewSnapshot", "bitmap alloc failed", e)
                    result.success(null)
                    return
                }
                try {
                    PixelCopy.request(
                        activity.window,
                        bmp,
                        PixelCopySnapshotListener(bmp, result, activity),
                        Handler(Looper.getMainLooper()),
                    )
                } catch (e: Throwable) {
                    // The unused bitmap is freed before the fallback takes over the reply.
                    Log.e("Modi/WebViewSnapshot", "PixelCopy.request threw", e)
                    bmp.recycle()
                    activity.snapshotWebView(result)
                }
            }
        }
    }
}
