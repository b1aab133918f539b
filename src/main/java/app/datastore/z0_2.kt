/*
 * Coordinates access to one store file, keyed by its canonical path.
 */
package app.datastore

data class z0_2(@JvmField val path: String)
