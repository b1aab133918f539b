/*
 * Function wrapper; kind 3 produces a store's file from an ActivityCallback.
 */
package androidx.lifecycle

import java.io.File

class o0_2(@JvmField val target: Any, @JvmField val kind: Int) : () -> File {
    override fun invoke(): File = (target as app.window.fold.ActivityCallback).produceFile()
}
