// Stand-in for the WeChat OpenSDK share request (a message to a chat or to the timeline).
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendMessageToWX {
    private SendMessageToWX() {}

    public static final class Req extends BaseReq {
        public static final int TYPE = 2;
        public static final int WXSceneSession = 0, WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("wx_scene", scene);
            bundle.putString("wx_title", message.title);
            bundle.putString("wx_description", message.description);
            bundle.putString("wx_webpage_url", message.mediaObject == null ? null : message.mediaObject.webpageUrl);
            bundle.putByteArray("wx_thumb_data", message.thumbData);
        }
    }
}
