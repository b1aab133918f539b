/*
 * The coroutine scope a data store does its work in.
 */
package app.bridge

import kotlinx.coroutines.CoroutineScope

interface BridgeCallback : CoroutineScope
