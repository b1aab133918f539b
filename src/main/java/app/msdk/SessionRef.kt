/*
 * A bound function reference whose invoke turns its receiver, which must be an MsdkLoginPlugin,
 * into a new SessionObserver on every call; other receivers throw.
 */
package app.msdk

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

class SessionRef(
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
