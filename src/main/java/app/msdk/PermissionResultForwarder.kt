/*
 * Passes runtime permission results to MSDK through MsdkBridge's reflective lifecycle forwarding
 * and returns false, so the result is never marked handled and other listeners still see it.
 */
package app.msdk

import io.flutter.plugin.common.PluginRegistry

class PermissionResultForwarder : PluginRegistry.RequestPermissionsResultListener {
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ): Boolean {
        MsdkBridge.forwardLifecycleCallWithArgs(
            methodName = "onRequestPermissionsResult",
            argClasses = arrayOf(Int::class.javaPrimitiveType!!, Array<String>::class.java, IntArray::class.java),
            args = arrayOf(requestCode, permissions, grantResults),
        )
        return false
    }

}
