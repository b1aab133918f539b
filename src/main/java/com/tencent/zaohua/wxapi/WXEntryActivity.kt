/*
 * Receives WeChat callback intents and passes each to the WeChat SDK's handleIntent, which reports
 * back through onReq and onResp on this activity. It then sends the same intent on to MSDK's
 * WeChat agent activity and closes itself. Both onCreate and onNewIntent follow that order:
 * handle, forward, finish. Text attached to a WeChat launch message is trimmed, stored on
 * MsdkLoginPlugin, and handed to the active plugin when there is one.
 */
package com.tencent.zaohua.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.msdk.MsdkLoginPlugin
import app.msdk.PostReturnTask
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import unnamed.LogAndStringUtil

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Created on the first intent and reused when onNewIntent delivers later ones.
     */
    private var api: IWXAPI? = null

    companion object {
        private const val TAG = "WXEntry"
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
        private const val MSDK_WECHAT_AGENT = "com.syrotro.gcloud.msdk.pelronix.wechat.WeChatAgentActivity"
    }

    /**
     * Failures such as an unresolvable activity are logged rather than thrown, so the caller still
     * reaches finish.
     */
    private fun forwardToMsdkAgent(intent: Intent) {
        try {
            // Hand the same intent on to MSDK's own WeChat agent activity.
            val fwd = Intent(intent).apply {
                setClassName(this@WXEntryActivity, MSDK_WECHAT_AGENT)
            }
            startActivity(fwd)
        } catch (t: Throwable) {
            LogAndStringUtil.logWarn("forward to WeChatAgentActivity failed: ", t.message, TAG)
        }
    }

    private fun handleWxIntent(intent: Intent?) {
        if (intent == null) return
        try {
            val wxApi = api ?: WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false).also { api = it }
            wxApi.handleIntent(intent, this)
        } catch (t: Throwable) {
            LogAndStringUtil.logWarn("handleIntent failed: ", t.message, TAG)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWxIntent(intent)
        forwardToMsdkAgent(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest one rather than the
        // launch intent.
        setIntent(intent)
        handleWxIntent(intent)
        forwardToMsdkAgent(intent)
        finish()
    }

    override fun onReq(req: BaseReq?) {
        if (req is ShowMessageFromWX.Req) {
            val msg = req.message
            val ext = msg?.messageExt
            Log.i(TAG, "ShowMessageFromWX messageExt len=" + (ext?.length ?: 0))
            val prev = MsdkLoginPlugin.wechatLaunchExtInfo
            val trimmed = ext?.trim() ?: ""
            // Null, empty or whitespace-only extension text leaves the stored value untouched, so
            // an earlier launch value survives.
            if (trimmed.isNotEmpty()) {
                MsdkLoginPlugin.wechatLaunchExtInfo = trimmed
                Log.i("CnMsdk", "stored WeChat launch extinfo len=" + trimmed.length)
                // With no active plugin, the value is only stored on MsdkLoginPlugin and nothing
                // is posted.
                MsdkLoginPlugin.activeInstance?.let { plugin ->
                    plugin.handler.post(PostReturnTask(plugin, trimmed, 1))
                }
            }
        } else {
            Log.i(TAG, "onReq type=" + req?.type)
        }
    }

    /**
     * Responses are only logged and go nowhere else.
     */
    override fun onResp(resp: BaseResp?) {
        Log.i(TAG, "onResp type=" + resp?.type + " errCode=" + resp?.errCode)
    }
}
