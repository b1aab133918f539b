/*
 * Base for Flutter API classes, holding the shared Pigeon registrar.
 */
package pigeon.webview

import device.phone.PigeonRegistrar

abstract class PigeonFlutterApiBase(@JvmField val pigeonRegistrar: PigeonRegistrar)
