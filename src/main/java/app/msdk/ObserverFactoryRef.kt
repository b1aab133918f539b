/*
 * Invoking this bound reference casts its receiver to MsdkLoginPlugin and returns a new
 * LoginObserver for that plugin; a different receiver throws ClassCastException.
 */
package app.msdk

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

class ObserverFactoryRef(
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
