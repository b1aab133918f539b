/*
 * Watches activity resumes on behalf of the payment plugin and arms its pay timeout. When the
 * plugin's own activity comes back while a pay call still holds an unanswered result, and the SDK
 * has not reported that pay as pending, it posts the shared timeout task on the plugin's
 * main-thread handler after timeoutMs.
 */
package app.payment

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

internal class CentauriLifecycleCallbacks(
    private val plugin: CentauriPaymentPlugin,
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        val delay = plugin.timeoutMs
        if (activity == plugin.activity && plugin.pendingResult != null && !plugin.payPending) {
            Log.i("Acme/CentauriPayment", "onActivityResumed: pay pending, scheduling timeout ($delay ms)")
            plugin.handler.postDelayed(plugin.timeoutTask, delay)
        }
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
