package flow

/** A cold stream of values handed to a collector. */
interface ValueFlow {
    suspend fun collect(collector: ValueCollector)
}
