/*
 * A function reference bound to an MsdkLoginPlugin; each invoke returns the plugin's
 * createLoginObserver(), so MsdkBridge.setLoginObserver installs the plugin's observer.
 */
package app.msdk

import com.syrotro.gcloud.msdk.api.login.MSDKLoginObserver

class CreateLoginObserverRef(
    arity: Int,
    private val receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : () -> MSDKLoginObserver? {
    override fun invoke(): MSDKLoginObserver? = (receiver as MsdkLoginPlugin).createLoginObserver()
}
