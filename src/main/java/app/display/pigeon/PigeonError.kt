/*
 * A Throwable that carries a string code and arbitrary details beside its message.
 */
package app.display.pigeon

class PigeonError(
  val code: String,
  override val message: String?,
  val details: Any?
) : Throwable()
