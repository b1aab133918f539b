// Stand-in for the WeChat OpenSDK media message.
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {
    public String title;
    public String description;
    public String messageExt;
    public WXWebpageObject mediaObject;
    public byte[] thumbData;
}
