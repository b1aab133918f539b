/*
 * Each invoke of this bound reference creates a new LoginObserver for its MsdkLoginPlugin
 * receiver; a receiver of any other type makes the cast throw ClassCastException.
 */
package app.msdk

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

class ListenerRef(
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
