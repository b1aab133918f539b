/*
 * What a store's initializers (migrations) may do before the first read.
 */
package app.datastore

interface r0
