package transform

/** Maps one flow value to another. */
interface ValueMapper {
    suspend fun map(value: Any?): Any?
}
