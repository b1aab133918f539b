package prefs

import datastore.PreferenceKey
import flow.ValueCollector
import transform.ValueMapper

/** Emits, for each preferences map, the mapped value stored under the key. */
class MappingCollector(
    private val downstream: ValueCollector,
    private val key: PreferenceKey,
    private val mapper: ValueMapper
) : ValueCollector {
    override suspend fun emit(value: Any?) {
        downstream.emit(mapper.map((value as Map<*, *>)[key.name]))
    }
}
