/*
 * A single function object whose behaviour is chosen by kind: 0 forwards three lists and the Int
 * argument to GvoiceFlutterPlugin.onIndexSelected, while any other kind applies the session's
 * intercept rule to a RecordConfig and answers the channel with null.
 */
package com.ixtelor.gvoice_flutter

import io.flutter.plugin.common.MethodChannel
import ka.PluginSession
import recording.RecordConfig

class ChannelLambda(
    @JvmField val first: Any,
    @JvmField val second: Any,
    @JvmField val third: Any,
    @JvmField val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> GvoiceFlutterPlugin.onIndexSelected(
                first as List<*>,
                second as List<*>,
                third as List<*>,
                p1 as Int?,
            )
            else -> {
                (first as PluginSession).interceptRule!!.accept(second as RecordConfig)
                (third as MethodChannel.Result).success(null)
                // The non-zero branch ends with Unit, and the !! on interceptRule throws before
                // success is ever sent if no rule is set.
                Unit
            }
        }
    }
}
