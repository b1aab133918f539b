/*
 * Builds a friend share or message request for the MSDK friend API and sends one result map back
 * over a Flutter method channel. It runs as a Runnable. It checks the link, loads plugins through
 * MsdkBridge and readies the QQ OpenSDK for scenes starting with "qq". It then fills an
 * MSDKFriendReqInfo through reflection, trying two spellings for each optional field. The scene
 * string picks the channel ("QQ" or "WeChat") and whether MSDKFriend.share or sendMessage is
 * called. Every path, thrown errors included, ends in exactly one result.success call with retCode
 * 0 or -1.
 */
package app.msdk

import android.content.Context
import android.util.Log
import com.syrotro.gcloud.msdk.api.friend.MSDKFriend
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo
import io.flutter.plugin.common.MethodChannel

class FriendShareTask(
    private val scene: String,
    private val title: String,
    private val desc: String,
    private val link: String,
    private val localThumb: String?,
    private val remoteThumb: String?,
    private val context: Context?,
    private val result: MethodChannel.Result,
) : Runnable {
    override fun run() {
        // The run block yields the response map, and each early return@run carries an error map,
        // so result.success below is reached exactly once.
        val response = run {
            // A blank link is rejected before any SDK work, e.g. "  " gives retCode -1 with "link
            // required".
            if (link.isBlank()) return@run mapOf("retCode" to -1, "retMsg" to "link required")
            MsdkBridge.ensurePluginsLoaded()
            try {
                // QQ scenes need the QQ OpenSDK ready before sharing.
                if (scene.startsWith("qq")) {
                    val (ok, msg) = MsdkBridge.initQqSdk(context)
                    if (!ok) return@run mapOf("retCode" to -1, "retMsg" to (msg ?: "QQ OpenSDK not ready"))
                }
                @Suppress("UNUSED_VARIABLE")
                val textReqType = MSDKFriendReqInfo.FRIEND_REQ_TEXT
                // The request is created and filled by reflection on its public fields, not by
                // direct property access.
                val req = MSDKFriendReqInfo::class.java.getConstructor().newInstance()
                val isQQFriend = scene == "qqFriend"
                // The type is always 10001 whatever the scene, and the log line below reports the
                // same value.
                MSDKFriendReqInfo::class.java.getField("type").setInt(req, 10001)
                MSDKFriendReqInfo::class.java.getField("title").set(req, title)
                MSDKFriendReqInfo::class.java.getField("desc").set(req, desc)
                MSDKFriendReqInfo::class.java.getField("link").set(req, link)
                // Any scene not starting with "qq" goes to "WeChat", so an unknown scene string is
                // sent as a WeChat message rather than rejected.
                val channel = if (scene.startsWith("qq")) "QQ" else "WeChat"
                // Only "wechatMoments" and "qqZone" call share; every other scene calls
                // sendMessage.
                val isShare = scene == "wechatMoments" || scene == "qqZone"
                val method = if (isShare) "share" else "sendMessage"
                val isQzoneShare = scene == "qqZone"

                // Empty values leave the thumb/image fields unset.
                val safeImage = (localThumb ?: "").trim()
                val safeAudioOrThumb = (remoteThumb ?: "").trim()
                // QQ Zone prefers the remote thumb, other scenes the local one; each falls back to the other.
                val picValue = if (isQzoneShare) {
                    // Example: qqZone with localThumb "/a.png" and a null remoteThumb gives
                    // "/a.png"; with both set it gives the remote value.
                    safeAudioOrThumb.ifEmpty { safeImage }
                } else {
                    safeImage.ifEmpty { safeAudioOrThumb }
                }

                val hasThumb = picValue.isNotEmpty()
                val isUrlThumb = picValue.startsWith("http")
                // Share scenes also set imagePath; QQ Zone only with a URL.
                val setImagePath = isShare && hasThumb && (!isQzoneShare || isUrlThumb)

                // QQ friend messages carry an extra share JSON.
                if (isQQFriend) {
                    var extraSet = false
                    // The first field name that exists wins; if neither exists only a warning is
                    // logged and the share still goes ahead.
                    for (fieldName in listOf("extraJson", "extra_json")) {
                        try {
                            MSDKFriendReqInfo::class.java.getField(fieldName).set(req, "{\"game_data\":\"modi_share\"}")
                            extraSet = true
                            break
                        } catch (_: NoSuchFieldException) {
                            // try next
                        }
                    }
                    if (!extraSet) Log.w("CnMsdk", "MSDKFriendReqInfo extraJson field not found")
                }

                // With no picture value neither thumbPath nor imagePath is set, so both keep the
                // request's defaults.
                if (hasThumb) {
                    var thumbSet = false
                    for (fieldName in listOf("thumbPath", "thumb_path")) {
                        try {
                            MSDKFriendReqInfo::class.java.getField(fieldName).set(req, picValue)
                            thumbSet = true
                            break
                        } catch (_: NoSuchFieldException) {
                            // try next
                        }
                    }
                    if (!thumbSet) Log.w("CnMsdk", "MSDKFriendReqInfo thumbPath field not found")

                    if (setImagePath) {
                        var imageSet = false
                        for (fieldName in listOf("imagePath", "image_path")) {
                            try {
                                MSDKFriendReqInfo::class.java.getField(fieldName).set(req, picValue)
                                imageSet = true
                                break
                            } catch (_: NoSuchFieldException) {
                                // try next
                            }
                        }
                        if (!imageSet) Log.w("CnMsdk", "MSDKFriendReqInfo imagePath field not found")
                    }
                }
                // share or sendMessage is called statically, with a null receiver, on the request
                // and channel name; errors thrown inside the SDK land in the catch below.
                MSDKFriend::class.java.getMethod(method, MSDKFriendReqInfo::class.java, String::class.java)
                    .invoke(null, req, channel)
                Log.i(
                    "CnMsdk",
                    "MSDKFriend.$method channel=$channel scene=$scene reqType=10001 " +
                        "linkLen=${link.length} thumbLen=${picValue.length} thumbIsUrl=$isUrlThumb " +
                        "localThumb=${safeImage.isNotEmpty()} remoteThumb=${safeAudioOrThumb.isNotEmpty()} imagePathSet=$setImagePath"
                )
                // retCode 0 only means the call returned without throwing; nothing here waits for
                // the SDK's share outcome.
                mapOf("retCode" to 0, "retMsg" to "ok")
            } catch (t: Throwable) {
                // Catching Throwable turns reflection errors, missing classes and SDK exceptions
                // into retCode -1, using the exception message or a generic text when it is null.
                Log.e("CnMsdk", "MSDKFriend share failed: ${t.message}", t)
                mapOf("retCode" to -1, "retMsg" to (t.message ?: "MSDK share failed"))
            }
        }
        result.success(response)
    }

}
