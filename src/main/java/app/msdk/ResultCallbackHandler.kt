/*
 * A reflection proxy handler that waits for an SDK onResult callback and hands a device id to a
 * waiting thread. When onResult reports success and one of its string arguments passes
 * isValidDeviceId, the trimmed id goes into resultRef. The latch counts down on every onResult
 * call with two or more arguments, valid or not, so the waiting thread always wakes.
 */
package app.msdk

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class ResultCallbackHandler(
    private val resultRef: Ref.ObjectRef<String?>,
    private val latch: CountDownLatch,
) : InvocationHandler {
    override fun invoke(
        proxy: Any?,
        method: Method,
        args: Array<out Any?>?,
    ): Any? {
        when {
            // Any other method, or onResult with fewer than two arguments, leaves both resultRef
            // and the latch untouched.
            method.name == "onResult" && args != null && args.size >= 2 -> {
                val ok = (args[0] as? Boolean) == true
                // The third argument is checked before the second.
                val third = args.getOrNull(2) as? String
                val second = args.getOrNull(1) as? String
                val candidates = listOfNotNull(third, second)
                // Example: args (true, "a", "b") with both valid gives "b"; if only "a" is valid
                // it gives "a"; with false first nothing is stored.
                val deviceId = candidates.firstOrNull { MsdkBridge.isValidDeviceId(it) }
                if (ok && deviceId != null) resultRef.element = deviceId.trim()
                latch.countDown()
                return null
            }
            else -> {
                return null
            }
        }
    }

}
