// Stand-in for the WeChat OpenSDK web page object (a link to share).
package com.tencent.mm.opensdk.modelmsg;

public final class WXWebpageObject {
    public String webpageUrl;
}
