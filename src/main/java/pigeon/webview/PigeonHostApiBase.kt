/*
 * Base for host API classes, holding the shared Pigeon registrar.
 */
package pigeon.webview

import device.phone.PigeonRegistrar

abstract class PigeonHostApiBase(@JvmField val pigeonRegistrar: PigeonRegistrar)
