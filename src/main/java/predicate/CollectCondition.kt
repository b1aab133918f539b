package predicate

/** Whether collecting goes on with this value. */
interface CollectCondition {
    suspend fun test(value: Any?): Boolean
}
