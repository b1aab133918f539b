/*
 * A function reference bound to an MsdkLoginPlugin that returns a new SessionObserver each time it
 * is invoked; the receiver cast throws if it holds anything else.
 */
package app.msdk

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

class SessionFactoryRef(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Any?> {
    override fun invoke(): Any? {
        val plugin = receiver as MsdkLoginPlugin
        return SessionObserver(plugin)
    }

}
