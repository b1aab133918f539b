/*
 * Gives the file a data store keeps its value in.
 */
package app.window.fold

import java.io.File

fun interface ActivityCallback {
    fun produceFile(): File
}
