/*
 * Wraps a suspending transform (kotlin Function2 of value and continuation) so that a store gets
 * one object to call; tag and flags are kept as given.
 */
package t0

class c_2(
    @JvmField val transform: Function2<*, *, *>,
    @JvmField val tag: Any?,
    @JvmField val flags: Int
) : Function2<Any?, kotlin.coroutines.Continuation<Any?>, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?, continuation: kotlin.coroutines.Continuation<Any?>): Any? =
        (transform as Function2<Any?, kotlin.coroutines.Continuation<Any?>, Any?>).invoke(value, continuation)
}
