/* The parts of a signed popup request: route parameters, post body, target URL and signing key. */
package com.syrotro.gcloud.msdk.popup.network;

import org.json.JSONObject;

public class MSDKPopupUrlParams {
    /** Android. */
    public int os = 1;
    public String gameID;
    public String gameKey;
    public String installID;
    public String version;
    public String urlStr;
    public String actionPath;
    public JSONObject postInfo = new JSONObject();
}
