/*
 * Initializer API of a store: a(transform) replaces the stored value with transform(current).
 */
package app.datastore

abstract class k_2 : r0 {
    abstract suspend fun a(transform: suspend (Any?) -> Any?)
}
