package collectors

import flow.ValueCollector
import flowinternal.AbortCollection
import predicate.CollectCondition
import transform.ValueMapper

/**
 * With a mapper, passes each value through it to the downstream collector. With a condition, passes
 * values while the condition holds and then aborts the collection with itself as owner.
 */
class TransformingCollector private constructor(
    private val downstream: ValueCollector,
    private val mapper: ValueMapper?,
    private val condition: CollectCondition?
) : ValueCollector {
    constructor(downstream: ValueCollector, mapper: ValueMapper, kind: Int) : this(downstream, mapper, null)

    constructor(condition: CollectCondition, downstream: ValueCollector) : this(downstream, null, condition)

    override suspend fun emit(value: Any?) {
        if (condition != null) {
            if (!condition.test(value)) {
                throw AbortCollection(this)
            }
            downstream.emit(value)
        } else {
            downstream.emit(mapper!!.map(value))
        }
    }
}
