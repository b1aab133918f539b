/* A web view event: msgType (100 closed, 101 JS to game, 111 progress) with its JSON data. */
package com.syrotro.gcloud.msdk.api.webview;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;

public class MSDKWebViewRet extends MSDKRet {
    @JsonProp("msg_type")
    public int msgType;
    @JsonProp("msg_json_data")
    public String msgJsonData;
    @JsonProp("embed_progress")
    public float embedProgress;
    @JsonProp("embed_url")
    public String embedUrl;

    public MSDKWebViewRet() {}

    public MSDKWebViewRet(String json) throws JSONException {
        super(json);
    }

    public MSDKWebViewRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }
}
