/*
 * Pigeon's error reply: a PigeonError gives [code, message, details], any other Throwable
 * [class name, toString, cause and stack trace].
 */
package app.util

import android.util.Log
import app.display.pigeon.PigeonError

fun wrapError(exception: Throwable): List<Any?> =
  if (exception is PigeonError) {
    listOf(exception.code, exception.message, exception.details)
  } else {
    listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
  }
