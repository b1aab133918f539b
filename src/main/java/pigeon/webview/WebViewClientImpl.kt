/*
 * The WebViewClient that webview_flutter creates for Dart: visited-history updates go to Dart
 * (DeferredCallTask kind 0, posted on the main thread).
 */
package pigeon.webview

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewClientImpl(@JvmField val hostApi: PigeonHostApiBase) : WebViewClient() {
  override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
    Handler(Looper.getMainLooper()).post(DeferredCallTask(this, view, url, isReload))
  }

  companion object {
    /** Error code of a callback whose instance the InstanceManager does not hold. */
    const val missingInstanceCode = "missing-instance-error"
  }
}
