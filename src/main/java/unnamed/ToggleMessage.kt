/* Pigeon message of WakelockPlusApi.toggle. */
package unnamed

data class ToggleMessage(val enable: Boolean? = null)
