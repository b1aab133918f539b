/*
 * Opens an MSDK web page and answers Flutter either at once or later. It installs the plugin's web
 * view observer factory first. In await mode it parks the MethodChannel.Result in
 * plugin.realNameResult, which only one caller may hold at a time, so the reply can be completed
 * once the page reports back.
 */
package app.msdk

import android.util.Log
import io.flutter.plugin.common.MethodChannel

class OpenWebViewTask(
    private val plugin: MsdkLoginPlugin,
    private val awaitResult: Boolean,
    private val result: MethodChannel.Result,
    private val url: String,
    private val option: Int,
    private val showTitle: Boolean,
    private val showClose: Boolean,
    private val titleText: String,
    private val hideOnBack: Boolean,
) : Runnable {
    override fun run() {
        try {
            MsdkBridge.setWebViewObserver(plugin::createWebViewObserver)
            if (awaitResult) {
                // A second awaiting call is refused rather than overwriting the stored result,
                // which would leave the first caller without a reply.
                if (plugin.realNameResult != null) {
                    result.error("webview_busy", "another MSDK webview await is pending", null)
                    return
                }
                plugin.realNameResult = result
            }
            MsdkBridge.openWebUrl(
                url,
                option,
                showTitle,
                showClose,
                titleText,
                hideOnBack
            )
            // In await mode no reply is sent here, and the stored result stays pending.
            if (!awaitResult) result.success(null)
        } catch (t: Throwable) {
            Log.e("CnMsdk", "openWebViewUrl failed: ${t.message}", t)
            // The slot is cleared only if it still holds this call's result, so a failure never
            // frees another caller's pending await.
            if (awaitResult && plugin.realNameResult == result) plugin.realNameResult = null
            result.error("open_webview_failed", t.message ?: "openWebViewUrl failed", null)
        }
    }

}
