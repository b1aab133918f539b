/* Host side of the wakelock_plus Pigeon API. */
package unnamed

interface WakelockApi {
  fun toggle(msg: ToggleMessage)
}
