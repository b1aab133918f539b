/* A request to open a web view: the page, whether it fills the screen, and its extra JSON (switches, bar colours). */
package com.syrotro.gcloud.msdk.api.webview;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;

public class MSDKWebViewReqInfo extends JsonSerializable {
    @JsonProp("url")
    public String url;
    @JsonProp("isFullScreen")
    public boolean isFullScreen;
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKWebViewReqInfo(String json) throws JSONException {
        super(json);
    }
}
