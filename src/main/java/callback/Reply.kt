/*
 * Completion callback of a Flutter-API call, by kind; kind 8 (WebViewClient.doUpdateVisitedHistory)
 * only logs a failure.
 */
package callback

import android.util.Log

class Reply(@JvmField val kind: Int) : (Result<Unit>) -> Unit {
  override fun invoke(result: Result<Unit>) {
    result.exceptionOrNull()?.let { Log.w("WebViewClient", "Dart callback $kind failed: ${it.message}") }
  }
}
