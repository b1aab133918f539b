// Stand-in for the WeChat OpenSDK "show message from WeChat" request (a launch from WeChat).
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class ShowMessageFromWX {
    private ShowMessageFromWX() {}

    public static final class Req extends BaseReq {
        public static final int TYPE = 4;
        public WXMediaMessage message;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            message = new WXMediaMessage();
            message.title = bundle.getString("wx_title");
            message.description = bundle.getString("wx_description");
            message.messageExt = bundle.getString("wx_message_ext");
        }
    }
}
