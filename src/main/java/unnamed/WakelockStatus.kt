/* Pigeon reply of WakelockPlusApi.isEnabled. */
package unnamed

data class WakelockStatus(val enabled: Boolean? = null)
