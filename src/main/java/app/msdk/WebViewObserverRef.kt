/*
 * A function reference bound to an MsdkLoginPlugin; each invoke builds a fresh LoginObserver for
 * it, and any other receiver makes the cast throw ClassCastException.
 */
package app.msdk

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

class WebViewObserverRef(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Any?> {
    override fun invoke(): Any? {
        val plugin = receiver as MsdkLoginPlugin
        return LoginObserverAdapter(plugin)
    }

}
